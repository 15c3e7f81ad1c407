// Stand-in for the NPC mod's GuiButtonNextPage: only what this project uses.
package noppes.npcs.shared.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

// A page arrow of the book-like screens.
public class GuiButtonNextPage extends GuiButtonNop {
    private final boolean nextPage;

    public GuiButtonNextPage(IGuiInterface gui, int id, int x, int y, boolean nextPage) {
        super(gui, id, x, y, 23, 13, "");
        this.nextPage = nextPage;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (!visible) {
            return;
        }
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF8B8B8B);
    }
}
