/*
 * Adds formatting controls above a text area and turns their clicks into span edits on the
 * selected range. It keeps no text of its own: it reads the current StyledText through get and
 * stores the result through set. The owner routes button ids to click and calls draw each frame.
 * Ids used: 200–205 for the format row, 220 for the hex field, 221 for applying the hex value and
 * 230–239 for swatches.
 */
package top.symebex.text.client;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;

import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiTextArea;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

import top.symebex.text.StyledText;

public final class NativeTextToolbar {
    /**
     * Swatch i has button id 230 + i.
     */
    private static final int[] COLORS = {0xFFFFFF, 0xAAAAAA, 0x555555, 0xFF5555, 0xFFAA00,
            0xFFFF55, 0x55FF55, 0x55FFFF, 0x5555FF, 0xFF55FF};
    private final GuiBasic parent;
    private final GuiTextArea area;
    private final Supplier<StyledText> get;
    private final Consumer<StyledText> set;
    /**
     * The last chosen color, mirrored into the hex field.
     */
    private int chosenColor = 0xFFFFFF;

    public NativeTextToolbar(GuiBasic parent, GuiTextArea area, int y, Supplier<StyledText> get,
                             Consumer<StyledText> set, boolean preview) {
        this.parent = parent;
        this.area = area;
        this.get = get;
        this.set = set;
        String[] formats = {"B", "U", "I", "symebex.text.clearColor", "symebex.text.clearFormat",
                "symebex.text.preview"};
        // The preview button is added only when preview is true. Width splits the area evenly with
        // a minimum of 22; for example, width 200 with preview gives 33 per slot and 31-pixel
        // buttons.
        int count = preview ? 6 : 5, w = Math.max(22, area.width / count);
        for (int i = 0; i < count; i++) {
            parent.addButton(new GuiButtonNop(parent, 200 + i, area.x + i * w, y, w - 2, 20, formats[i]));
        }
        // Swatch width is clamped to 8–14. Example: area width 200 gives (200 - 100) / 10 = 10.
        int sw = Math.max(8, Math.min(14, (area.width - 100) / COLORS.length));
        // The hex field sits 4 pixels to the right of the last swatch.
        int right = area.x + COLORS.length * sw + 4;
        parent.addTextField(new GuiTextFieldNop(220, parent, right, y + 24, 50, 20, "FFFFFF"));
        parent.addButton(new GuiButtonNop(parent, 221, right + 52, y + 24, 40, 20,
                "symebex.transporter.editor.color"));
        for (int i = 0; i < COLORS.length; i++) {
            parent.addButton(new GuiButtonNop(parent, 230 + i, area.x + i * sw, y + 24, sw - 1, 20, ""));
        }
    }

    /**
     * Returns true when the id belongs to the toolbar, even if nothing changes, and false so the
     * caller can handle it.
     */
    public boolean click(int id) {
        int color = -1, flags = 0;
        boolean toggle = false;
        if (id >= 230 && id < 230 + COLORS.length) {
            color = chosenColor = COLORS[id - 230];
            parent.getTextField(220).setValue(String.format("%06X", chosenColor));
        } else if (id == 221) {
            String hex = parent.getTextField(220).getValue().replace("#", "");
            // Invalid hex still consumes the click but changes nothing.
            if (!hex.matches("[0-9a-fA-F]{6}")) return true;
            color = chosenColor = Integer.parseInt(hex, 16);
        } else if (id >= 200 && id <= 204) {
            // Color -2 clears the color of the selection; the other buttons toggle format flags
            flags = id == 200 ? 1 : id == 201 ? 2 : id == 202 ? 4 : 0;
            color = id == 203 ? -2 : -1;
            toggle = id != 203;
        } else return false;
        // The selection comes from the lengths of text before and after it. Example: "abcdef" with
        // "ab" before and "f" after gives [2,5).
        int start = area.getSelectionBeforeText().length(), end = area.getText().length()
                - area.getSelectionAfterText().length();
        // Nothing happens when the area is disabled or the selection is empty.
        if (area.enabled && end > start) set.accept(get.get().apply(start, end, color, flags, toggle));
        return true;
    }

    public void draw(GuiGraphics graphics) {
        for (int i = 0; i < COLORS.length; i++) {
            GuiButtonNop b = parent.getButton(230 + i);
            if (b != null) {
                // The fill is inset inside the button, and the alpha byte is forced to opaque.
                graphics.fill(b.getX() + 2, b.getY() + 3, b.getX() + b.getWidth() - 2,
                        b.getY() + 17, 0xFF000000 | COLORS[i]);
            }
        }
    }
}
