// Stand-in for the NPC mod's CustomGuiButton: only what this project uses.
package noppes.npcs.client.gui.custom.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import noppes.npcs.client.gui.custom.GuiCustom;
import noppes.npcs.client.gui.custom.interfaces.IGuiComponent;

// A button of a custom gui; a press goes to the gui, which tells the server.
public class CustomGuiButton extends Button implements IGuiComponent {
    protected GuiCustom parent;
    public int id;

    public CustomGuiButton(GuiCustom parent, int id, String label, int x, int y, int width, int height) {
        super(x, y, width, height, Component.translatable(label == null ? "" : label), b -> { }, Button.DEFAULT_NARRATION);
        this.parent = parent;
        this.id = id;
    }

    @Override
    public int getID() {
        return id;
    }

    @Override
    public void onPress() {
        pressed();
        if (parent != null) {
            parent.buttonClick(this);
        }
    }

    // What the button itself does on a press, before the gui hears of it.
    protected void pressed() {
    }

    @Override
    public void onRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (!visible) {
            return;
        }
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), active ? 0xFF8B8B8B : 0xFF5A5A5A);
        graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + getWidth() / 2,
                getY() + (getHeight() - 8) / 2, 0xFFFFFF);
    }
}
