/*
 * The base for screens whose panel is centred and shrunk, never enlarged, to fit the window with a
 * 6-pixel margin on each side. render dims the whole screen, applies translate then scale, and
 * passes mouse positions mapped into panel space to renderPanel. Mouse input is mapped the same
 * way before it reaches the parent class. While a sub screen is open, it gets rendering and input
 * in raw screen coordinates, and the panel is not drawn. The scale and offsets are computed in
 * init, so they must be set before render or any mouse call.
 */
package top.symebex.client.gui;

import net.minecraft.client.gui.GuiGraphics;

import noppes.npcs.client.gui.util.GuiNPCInterface;

abstract class GuiQuestPanel extends GuiNPCInterface {
    private float panelScale = 1;
    private float offsetX;
    private float offsetY;

    GuiQuestPanel() {
        this.drawDefaultBackground = false;
    }

    @Override
    public void init() {
        super.init();
        // For example, a window width of 300 and a panel width of 344 give 288/344 ≈ 0.837. A
        // window larger than the panel would give more than 1, so the scale is capped at 1.
        panelScale = Math.min(1, Math.min((width - 12f) / imageWidth, (height - 12f) / imageHeight));
        // The offset is chosen so that offset + guiLeft*scale equals (width - imageWidth*scale)/2,
        // which makes the scaled panel's left edge land centred.
        offsetX = (width - imageWidth * panelScale) / 2 - guiLeft * panelScale;
        offsetY = (height - imageHeight * panelScale) / 2 - guiTop * panelScale;
    }

    /**
     * These invert the translate-then-scale applied in render, so changing either side requires
     * changing the other.
     */
    protected final double panelX(double screenX) { return (screenX - offsetX) / panelScale; }
    protected final double panelY(double screenY) { return (screenY - offsetY) / panelScale; }

    @Override
    public final void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        if (hasSubGui()) {
            g.pose().pushPose();
            // The sub screen is lifted by 60 in depth so it draws over the content beneath it.
            g.pose().translate(0, 0, 60);
            getSubGui().render(g, mouseX, mouseY, partialTicks);
            g.pose().popPose();
            return;
        }
        g.fill(0, 0, width, height, 0x99000000);
        g.pose().pushPose();
        g.pose().translate(offsetX, offsetY, 0);
        g.pose().scale(panelScale, panelScale, 1);
        // Flooring rather than truncating keeps negative fractional positions rounding down.
        renderPanel(g, (int) Math.floor(panelX(mouseX)), (int) Math.floor(panelY(mouseY)), partialTicks);
        g.pose().popPose();
    }

    protected void renderPanel(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        int left = guiLeft, top = guiTop, right = left + imageWidth, bottom = top + imageHeight;
        g.fill(left, top, right, bottom, 0xFF202020);
        g.fill(left + 1, top + 1, right - 1, bottom - 1, 0xFF555555);
        g.fill(left + 1, top + 1, right - 2, bottom - 2, 0xFFFFFFFF);
        g.fill(left + 3, top + 3, right - 3, bottom - 3, 0xFFC6C6C6);
        // A recessed strip 30 pixels tall along the bottom, inset by 4, with a darker line just
        // above it.
        g.fill(left + 4, bottom - 34, right - 4, bottom - 4, 0xFFB4B4B4);
        g.hLine(left + 4, right - 5, bottom - 35, 0xFF999999);
        // The parent's drawing runs after the frame, so it appears on top of it.
        super.render(g, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int mouseButton) {
        // The event is reported as handled whatever the sub screen returns.
        if (hasSubGui()) { getSubGui().mouseClicked(mouseX, mouseY, mouseButton); return true; }
        return super.mouseClicked(panelX(mouseX), panelY(mouseY), mouseButton);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
        if (hasSubGui()) { getSubGui().mouseDragged(mouseX, mouseY, button, dx, dy); return true; }
        // The drag deltas are distances, so they are only divided by the scale, not offset.
        return super.mouseDragged(panelX(mouseX), panelY(mouseY), button, dx / panelScale, dy / panelScale);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int state) {
        if (hasSubGui()) { getSubGui().mouseReleased(mouseX, mouseY, state); return true; }
        return super.mouseReleased(panelX(mouseX), panelY(mouseY), state);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta, double amount) {
        if (hasSubGui()) { getSubGui().mouseScrolled(mouseX, mouseY, delta, amount); return true; }
        return super.mouseScrolled(panelX(mouseX), panelY(mouseY), delta, amount);
    }
}
