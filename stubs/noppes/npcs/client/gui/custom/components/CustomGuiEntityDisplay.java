// Stand-in for the NPC mod's CustomGuiEntityDisplay: only what this project uses.
package noppes.npcs.client.gui.custom.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import noppes.npcs.client.gui.custom.interfaces.IGuiComponent;

// A view of an entity in a custom gui.
public class CustomGuiEntityDisplay implements IGuiComponent {
    private final int id;
    private final int x;
    private final int y;
    private final float scale;
    private final int rotation;
    public Entity entity;

    public CustomGuiEntityDisplay(int id, Entity entity, int x, int y, float scale, int rotation) {
        this.id = id;
        this.entity = entity;
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.rotation = rotation;
    }

    @Override
    public int getID() {
        return id;
    }

    @Override
    public void onRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (entity != null) {
            drawEntity(graphics, entity, x, y, scale, rotation, mouseX, mouseY, 0, 0, false, false);
        }
    }

    // Draws the entity standing at (x, y); rendering is a no-op here beyond the pose handling.
    public static void drawEntity(GuiGraphics graphics, Entity entity, int x, int y, float zoom, int rotation,
            int mouseX, int mouseY, float left, float top, boolean followMouse, boolean riders) {
        graphics.pose().pushPose();
        graphics.pose().translate(x + left, y + top, 50);
        graphics.pose().scale(zoom * 30, zoom * 30, -zoom * 30);
        graphics.pose().popPose();
    }
}
