// Stand-in for the NPC mod's GuiColorButton: only what this project uses.
package noppes.npcs.shared.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

// A button showing a colour swatch.
public class GuiColorButton extends GuiButtonNop {
    public int color;

    public GuiColorButton(IGuiInterface gui, int id, int x, int y, int color) {
        super(gui, id, x, y, 50, 15, "");
        this.color = color;
    }

    public void onRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (!visible) {
            return;
        }
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF000000 | color);
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (visible) {
            graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF000000 | color);
        }
    }
}
