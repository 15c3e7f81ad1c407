package top.symebex.transport.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import top.symebex.text.StyledText;

/**
 * Draws transport text at a requested pixel size with the vanilla bitmap font.
 *
 * <p>Minecraft has no font-size argument: the 9px-tall default font is the only
 * way to draw text, so each string is drawn through a scaled pose.</p>
 *
 * <p>Font size is expressed in GUI pixels, where the default font is 9px tall.</p>
 */
public final class TransportText {
    private TransportText() {
    }

    /**
     * Draws {@code text} scaled so its glyph height equals {@code sizePx}.
     *
     * @param sizePx     target glyph height in GUI pixels (default font is 9).
     */
    public static void draw(GuiGraphics g, Font font, String text, int x, int y,
                            int sizePx, int color) {
        // Scale is size over 9. For example, 18 gives 2.0 and 9 gives exactly 1, which draws
        // unscaled.
        draw(g, font, text, x, y, sizePx / 9f, color, false);
    }

    /** Draws {@code text} at the given scale; scales within 0.02 of 1 draw unscaled. */
    public static void draw(GuiGraphics g, Font font, String text, int x, int y,
                            float scale, int color, boolean shadow) {
        if (text == null || text.isEmpty() || scale <= 0) {
            return;
        }
        // Near-unit scales skip the pose push and draw at integer coordinates directly.
        if (Math.abs(scale - 1f) < 0.02f) {
            g.drawString(font, text, x, y, color, shadow);
            return;
        }
        PoseStack pose = g.pose();
        pose.pushPose();
        // Translate comes before scale, so x and y stay in screen pixels and only the glyphs are
        // scaled.
        pose.translate(x, y, 0f);
        pose.scale(scale, scale, 1f);
        g.drawString(font, text, 0, 0, color, shadow);
        pose.popPose();
    }

    /**
     * Auto-fit scale capped at 1.0 so {@code text} fits into {@code maxWidth}.
     */
    public static float fit(Font font, String text, int maxWidth) {
        int w = font.width(text == null ? "" : text);
        if (w <= 0) {
            return 1f;
        }
        // A maxWidth of 0 or less gives a scale of 0 or less, which draw() then skips. For
        // example, 200px of text in 150 gives 0.75.
        return Math.min(1f, (float) maxWidth / w);
    }

    /**
     * Pixel width {@code text} occupies at {@code scale} (default-font metrics).
     */
    public static int width(Font font, String text, float scale) {
        return Math.round(font.width(text == null ? "" : text) * scale);
    }

    /**
     * Wraps {@code text} to {@code maxWidthPx} and draws each line at
     * {@code sizePx}, plain - see {@link #drawStyled}, which keeps inline styles.
     *
     * @return total height drawn, for callers that put content below the text.
     */
    public static int drawMultiline(GuiGraphics g, Font font, String text, int x, int y,
                                    int sizePx, int color, int maxWidthPx) {
        return drawStyled(g, font, text, "", x, y, sizePx, color, maxWidthPx);
    }

    /** Line height (px) for the given block size. */
    public static int lineHeight(int sizePx) {
        // The gap is a quarter of the size, at least 2px. For example, 9 gives 11 and 16 gives 20.
        return Math.max(1, sizePx) + Math.max(2, sizePx / 4);
    }

    /**
     * Wraps and draws {@code text} with its inline {@code spans} (see
     * {@link top.symebex.text.StyledText}).
     *
     * @return total height drawn.
     * @param sizePx          block height (default-font scale unit).
     * @param baseColor       color for unstyled characters.
     * @param maxWidthPx      wrap width; values of 0 or less pass 0 to the wrapper.
     */
    public static int drawStyled(GuiGraphics g, Font font, String text, String spans,
                                 int x, int y, int sizePx, int baseColor,
                                 int maxWidthPx) {
        if (text == null || text.isEmpty() || sizePx <= 0) {
            return 0;
        }
        float scale = sizePx / 9f;
        List<StyledText.Line> lines =
                new StyledText(text, spans).legacy().lines(
                        maxWidthPx > 0 ? maxWidthPx / scale : 0,
                        component -> font.width(component));
        PoseStack pose = g.pose();
        pose.pushPose();
        // The finally block keeps push and pop balanced if a draw throws. Otherwise the scale
        // would leak into later rendering.
        try {
            pose.translate(x, y, 0f);
            pose.scale(scale, scale, 1f);
            for (int i = 0; i < lines.size(); i++) {
                g.drawString(font, lines.get(i).component(), 0,
                        Math.round(i * lineHeight(sizePx) / scale), baseColor, false);
            }
        } finally {
            pose.popPose();
        }
        return lines.size() * lineHeight(sizePx);
    }

    /** Style flag word (1 bold, 2 underline, 4 italic) -> MC formatting codes. */
    public static String stylePrefix(int styleFlags) {
        StringBuilder sb = new StringBuilder();
        // Codes are appended bold, underline, italic. For example, flags 5 give "§l§o", and 0
        // gives an empty prefix.
        if ((styleFlags & 1) != 0) sb.append('§').append('l');
        if ((styleFlags & 2) != 0) sb.append('§').append('n');
        if ((styleFlags & 4) != 0) sb.append('§').append('o');
        return sb.toString();
    }
}
