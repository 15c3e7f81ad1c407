// Stand-in for Minecraft's Font: every glyph is a fixed 6 px wide and lines are 9 px high; drawing does nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    // Advance of one glyph, spacing included.
    public static final int CHAR_WIDTH = 6;
    public static final int ALPHA_CUTOFF = 8;
    public final int lineHeight = 9;

    public int width(String text) {
        if (text == null) {
            return 0;
        }
        int glyphs = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            // A section sign and the code after it are formatting, not glyphs.
            if (cp == '\u00a7' && i < text.length()) {
                i++;
                continue;
            }
            glyphs++;
        }
        return glyphs * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        int[] glyphs = {0};
        text.accept((index, style, codePoint) -> {
            glyphs[0]++;
            return true;
        });
        return glyphs[0] * CHAR_WIDTH;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return plainSubstrByWidth(text, maxWidth, false);
    }

    // The longest prefix (or, with tail, suffix) of text that fits in maxWidth.
    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
        if (tail) {
            int start = text.length();
            while (start > 0) {
                int prev = text.offsetByCodePoints(start, -1);
                if (width(text.substring(prev)) > maxWidth) {
                    break;
                }
                start = prev;
            }
            return text.substring(start);
        }
        int end = 0;
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            if (width(text.substring(0, next)) > maxWidth) {
                break;
            }
            end = next;
        }
        return text.substring(0, end);
    }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        // Styles are lost in this stub: the text is flattened to a plain string, while Minecraft's
        // substrByWidth keeps each part's style.
        return FormattedText.of(plainSubstrByWidth(text.getString(), maxWidth));
    }

    public FormattedText ellipsize(FormattedText text, int maxWidth) {
        if (width(text) <= maxWidth) {
            return text;
        }
        return FormattedText.of(plainSubstrByWidth(text.getString(), maxWidth - width("...")) + "...");
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) {
            // Every wrapped line gets Style.EMPTY in this stub, whereas Minecraft's split keeps
            // the styles of the source text.
            out.add(FormattedCharSequence.forward(line, Style.EMPTY));
        }
        return out;
    }

    public int wordWrapHeight(String text, int maxWidth) {
        return lineHeight * wrap(text, maxWidth).size();
    }

    public int wordWrapHeight(FormattedText text, int maxWidth) {
        return wordWrapHeight(text.getString(), maxWidth);
    }

    // Breaks at newlines, then at the last space that fits; a word wider than the line is cut.
    private List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String rest = paragraph;
            while (width(rest) > maxWidth && !rest.isEmpty()) {
                String fit = plainSubstrByWidth(rest, maxWidth);
                if (fit.isEmpty()) {
                    fit = rest.substring(0, rest.offsetByCodePoints(0, 1));
                }
                int cut = fit.length();
                int space = fit.lastIndexOf(' ');
                if (space > 0 && cut < rest.length()) {
                    cut = space;
                }
                lines.add(rest.substring(0, cut));
                rest = rest.substring(cut);
                if (rest.startsWith(" ")) {
                    rest = rest.substring(1);
                }
            }
            lines.add(rest);
        }
        return lines;
    }

    public String bidirectionalShaping(String text) {
        // This stub returns the text as given, while Minecraft's applies Arabic shaping and
        // bidirectional reordering.
        return text;
    }

    public boolean isBidirectional() {
        // This is always false in this stub; Minecraft's follows whether the current language
        // reads right to left.
        return false;
    }

    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f matrix,
            MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f matrix,
            MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean dropShadow,
            Matrix4f matrix, MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
