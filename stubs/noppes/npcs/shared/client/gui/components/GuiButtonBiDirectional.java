// Stand-in for the NPC mod's GuiButtonBiDirectional: only what this project uses.
package noppes.npcs.shared.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

// An option button with arrows: a click on the left part steps back, elsewhere forward.
public class GuiButtonBiDirectional extends GuiButtonNop {
    private boolean backwards;

    public GuiButtonBiDirectional(IGuiInterface gui, int id, int x, int y, int width, int height, String[] display,
            int value) {
        super(gui, id, x, y, width, height, display, value);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!active || !visible || button != 0 || !isMouseOver(mouseX, mouseY)) {
            return false;
        }
        backwards = mouseX < getX() + 14;
        onClick(mouseX, mouseY);
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        if (backwards && display != null && display.length > 0) {
            backwards = false;
            // Two steps back, so the forward step of the base class lands one before.
            setDisplay((getValue() + display.length - 2) % display.length);
        }
        super.onClick(mouseX, mouseY);
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.renderWidget(graphics, mouseX, mouseY, partialTicks);
    }
}
