package top.symebex.transport.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders a freely loaded dynamic texture into a widget rect, sized from the
 * image's own dimensions.
 *
 * <ul>
 *   <li>1: stretch the whole image over the widget rect, shifted by the offset.</li>
 *   <li>2: uniform-scale the image (never above native size), then tile it
 *       across the widget (grid).</li>
 *   <li>3: uniform-scale to fit (never above native size) and centre it.</li>
 *   <li>4 / 0 / anything else: uniform-scale to fit inside and centre it.</li>
 * </ul>
 */
public final class TransportImage {
    private static final int MAX_TILES = 8192;

    private TransportImage() {
    }

    /**
     * Draws {@code tex} (native size {@code srcW x srcH}) into the widget rect
     * {@code (x,y,w,h)}.
     *
     * @param textureMode sizing mode, see the class description.
     * @param offX        horizontal pixel offset of the drawn image.
     * @param offY        vertical pixel offset of the drawn image.
     */
    public static void draw(GuiGraphics g, ResourceLocation tex, int srcW, int srcH,
                            int x, int y, int w, int h, int textureMode,
                            int offX, int offY) {
        // Zero or negative sizes draw nothing, and this also keeps every later division by srcW or
        // srcH away from zero.
        if (g == null || tex == null || w <= 0 || h <= 0 || srcW <= 0 || srcH <= 0) return;
        // Mode 0 is mapped to 4, so it takes the same fit path as any unknown mode.
        int mode = textureMode == 0 ? 4 : textureMode;
        switch (mode) {
            case 1: {
                g.blit(tex, x + offX, y + offY, w, h, 0, 0, srcW, srcH, srcW, srcH);
                return;
            }
            case 2: {
                // The scale is capped at 1, so tiles shrink but never grow. For example, a 64x32
                // image in a 100x100 rect gives s = 1 and 64x32 tiles.
                double s = Math.min(1d, Math.min(w / (double) srcW, h / (double) srcH));
                int tw = Math.max(1, (int) Math.round(srcW * s));
                int th = Math.max(1, (int) Math.round(srcH * s));
                // One extra column and row cover the partial tile exposed when the grid is
                // shifted. For example, w = 100 and tw = 64 give ceil(100/64) + 1 = 3 columns.
                long cols = (w + tw - 1) / tw + 1;
                long rows = (h + th - 1) / th + 1;
                // Long math plus the 8192 cap bounds blits per frame. Without it, a rect that
                // forces very small tiles would need thousands of calls.
                if (cols * rows > MAX_TILES) {
                    // Aspect degenerate (needs too many tiles): fall back to fit.
                    drawFit(g, tex, srcW, srcH, x, y, w, h, offX, offY);
                    return;
                }
                int startX = x + offX;
                int startY = y + offY;
                while (startX > x) startX -= tw;
                while (startY > y) startY -= th;
                for (int ty = startY; ty < y + h; ty += th) {
                    for (int tx = startX; tx < x + w; tx += tw) {
                        g.blit(tex, tx, ty, tw, th, 0, 0, srcW, srcH, srcW, srcH);
                    }
                }
                return;
            }
            case 3: {
                double s = Math.min(1d, Math.min(w / (double) srcW, h / (double) srcH));
                int dw = Math.max(1, (int) Math.round(srcW * s));
                int dh = Math.max(1, (int) Math.round(srcH * s));
                // Integer halving puts an odd leftover pixel on the right or bottom.
                int dx = x + (w - dw) / 2 + offX;
                int dy = y + (h - dh) / 2 + offY;
                g.blit(tex, dx, dy, dw, dh, 0, 0, srcW, srcH, srcW, srcH);
                return;
            }
            case 4:
            default:
                drawFit(g, tex, srcW, srcH, x, y, w, h, offX, offY);
        }
    }

    private static void drawFit(GuiGraphics g, ResourceLocation tex, int srcW, int srcH,
                                int x, int y, int w, int h, int offX, int offY) {
        // Unlike mode 3, this scale is uncapped, so small images are enlarged. For example, 32x16
        // into 440x282 gives s = 13.75, a 440x220 image, and dy = y + 31.
        double s = Math.min(w / (double) srcW, h / (double) srcH);
        int dw = Math.max(1, (int) Math.round(srcW * s));
        int dh = Math.max(1, (int) Math.round(srcH * s));
        int dx = x + (w - dw) / 2 + offX;
        int dy = y + (h - dh) / 2 + offY;
        g.blit(tex, dx, dy, dw, dh, 0, 0, srcW, srcH, srcW, srcH);
    }
}
