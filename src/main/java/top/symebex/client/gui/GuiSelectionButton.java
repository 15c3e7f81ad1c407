/*
 * Replaces a hidden multi-option button with a row of adjacent segments, one per option, while the
 * original keeps the actual value. Clicking a segment sets the original's value and passes the
 * original to the screen's buttonEvent, so existing handlers see the same button. The segment
 * matching the current value is drawn sunken, and the others draw as normal buttons. Each segment
 * copies the original's active state on every render.
 */
package top.symebex.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

import top.symebex.mixin.GuiButtonOptionsAccess;

/** Block-style option; original button remains the hidden value holder. */
public final class GuiSelectionButton extends GuiButtonNop {
    private final GuiButtonNop original;
    private final int value;

    private GuiSelectionButton(IGuiInterface gui, GuiButtonNop original, int value,
                               int x, int width, String label) {
        // The ids are derived from the original: original id 3 with option 2 gives 4014.
        super(gui, 4000 + original.id * 4 + value, x, original.getY(), width,
              original.getHeight(), label, button -> {
            // Clicks are ignored while the original is inactive or already holds this value, so no
            // event fires for them.
            if (original.active && original.getValue() != value) {
                original.setDisplay(value);
                gui.buttonEvent(original);
            }
        });
        this.original = original;
        this.value = value;
        active = original.active;
    }

    public static void add(GuiBasic gui, GuiButtonNop original, int width) {
        String[] options = ((GuiButtonOptionsAccess) original).symebex$options();
        // The original is hidden so that only the segments are drawn.
        original.visible = false;
        original.shown = false;
        for (int i = 0; i < options.length; i++) {
            // Integer division makes the segment widths sum exactly to the total. For example,
            // width 100 with three options gives 33, 33 and 34.
            int left = width * i / options.length;
            int right = width * (i + 1) / options.length;
            gui.addButton(new GuiSelectionButton(gui, original, i,
                    original.getX() + left, right - left, options[i]));
        }
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partial) {
        active = original.active;
        if (original.getValue() != value) { super.renderWidget(g, mouseX, mouseY, partial); return; }
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        // The selected segment gets dark lines on the top and left and white lines on the bottom
        // and right, which makes it look pressed in.
        g.fill(x, y, x + w, y + h, active && isHoveredOrFocused() ? 0xFF969696 : 0xFF8B8B8B);
        g.hLine(x, x + w - 2, y, 0xFF373737);
        g.vLine(x, y, y + h - 2, 0xFF373737);
        g.hLine(x + 1, x + w - 2, y + 1, 0xFF666666);
        g.vLine(x + 1, y + 1, y + h - 2, 0xFF666666);
        g.hLine(x, x + w - 1, y + h - 1, 0xFFFFFFFF);
        g.vLine(x + w - 1, y, y + h - 1, 0xFFFFFFFF);
        Font font = Minecraft.getInstance().font;
        // The label is cut to the segment width minus 4 so it stays inside the border.
        String label = font.plainSubstrByWidth(getMessage().getString(), w - 4);
        g.drawCenteredString(font, label, x + w / 2, y + (h - 8) / 2 + 1,
                active ? 0xFFFFFFFF : 0xFFB0B0B0);
    }
}
