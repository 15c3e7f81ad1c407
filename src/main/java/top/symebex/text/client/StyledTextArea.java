/*
 * Text area that draws each visible line with the spans of a StyledText supplied by its owner.
 * drawLine works out the row from y and the scroll offset through accessors, builds the component
 * for that line's char range, and draws each segment at an x offset measured over the plain text.
 * Color comes from the style, italics from a shear, bold from a second pass one pixel to the
 * right, and underline from a fill. When the supplied value's text differs from the area's text,
 * the line is drawn without styles.
 */
package top.symebex.text.client;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Style;

import noppes.npcs.shared.client.gui.components.GuiTextArea;
import noppes.npcs.shared.client.gui.components.TextContainer;
import noppes.npcs.shared.client.util.TrueTypeFont;

import org.joml.Matrix4f;

import top.symebex.mixin.TextLineAccess;
import top.symebex.text.StyledText;
import top.symebex.transport.client.TextAreaSelectionAccess;

public final class StyledTextArea extends GuiTextArea {
    private final Supplier<StyledText> value;

    public StyledTextArea(int id, int x, int y, int width, int height, StyledText initial,
                          Supplier<StyledText> value) {
        super(id, x, y, width, height, initial.text());
        this.value = value;
    }

    public void drawLine(GuiGraphics graphics, TrueTypeFont font, int x, int y, int baseColor) {
        var access = (TextAreaSelectionAccess) (Object) this;
        TextContainer container = access.symebex$container();
        // Example: line height 10, y = this.y + 21 and scroll 3 give row 3 + 2 = 5.
        int row = access.symebex$scroll() + (y - this.y - 1) / container.lineHeight;
        if (row < 0 || row >= container.lines.size()) return;
        var line = (TextLineAccess) container.lines.get(row);
        StyledText styled = value.get();
        int start = line.symebex$start(), end = start + line.symebex$text().length();
        // Without this fallback, offsets from stale spans could fall outside the current text.
        if (styled == null || !styled.text().equals(getText())) styled = new StyledText(getText(), "");
        // Held in an array so the visitor lambda can advance it.
        int[] at = {start};
        styled.component(start, end).visit((style, segment) -> {
            // Both edges are widths of plain text from the line start, so each segment begins
            // where the previous one ended.
            int left = font.width(getText().substring(start, at[0]));
            at[0] += segment.length();
            int right = font.width(getText().substring(start, at[0]));
            int color = style.getColor() == null ? baseColor : style.getColor().getValue();
            graphics.pose().pushPose();
            graphics.pose().translate(x + left, y, 0);
            if (style.isItalic()) {
                // Shear the segment to fake italics
                graphics.pose().translate(2, 0, 0);
                // m10 adds -2/lineHeight * y to x: the top row shifts by +2 from the translate and
                // the bottom row by 0, so the glyphs lean right.
                graphics.pose().last().pose().mul(new Matrix4f().m10(-2f / container.lineHeight));
            }
            font.draw(graphics.pose(), segment, 0, 0, color);
            if (style.isBold()) font.draw(graphics.pose(), segment, 1, 0, color);
            graphics.pose().popPose();
            if (style.isUnderlined()) graphics.fill(x + left, y + container.lineHeight - 1,
                    x + right, y + container.lineHeight, color | 0xFF000000);
            // Returning empty keeps the visitor going through every segment.
            return Optional.empty();
        }, Style.EMPTY);
    }
}
