// Stand-in for the NPC mod's GuiMenuSideButton: only what this project uses.
package noppes.npcs.shared.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

// A tab on the side of a page.
public class GuiMenuSideButton extends GuiButtonNop {
    public boolean hover;

    public GuiMenuSideButton(IGuiInterface gui, int id, int x, int y, int width, int height, String label) {
        super(gui, id, x, y, width, height, label);
    }

    public GuiMenuSideButton(IGuiInterface gui, int id, int x, int y, String label) {
        this(gui, id, x, y, 200, 20, label);
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (!visible) {
            return;
        }
        hover = mouseX >= getX() && mouseY >= getY() && mouseX < getX() + getWidth() && mouseY < getY() + getHeight();
        super.renderWidget(graphics, mouseX, mouseY, partialTicks);
    }
}
