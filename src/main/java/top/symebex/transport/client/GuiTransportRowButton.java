/*
 * Draws one row of the transport panel list. The host GUI is read as ITransportPanelUI for the
 * selected name, the display text and the entry's metadata tag, and panel skin values come from
 * TransportClientCache and TransportPanelStyle. An inactive row gets a flat grey box with grey
 * text. An active row gets the row texture stretched to the button (green when selected), then an
 * icon, then the label drawn by TransportText.drawStyled with the entry's NameSpans. Icon and text
 * sizes are percentages applied to base sizes taken from the row height and the skin.
 */
package top.symebex.transport.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

import top.symebex.transport.TransportPanelStyle;

/** 传送面板列表行按钮：绘制行底图、图标与带样式的行名。 */
public class GuiTransportRowButton extends GuiButtonNop {
    /**
     * This is the key for the selection check, the display text and the metadata lookup. It is
     * compared with equals, so a null name never counts as selected.
     */
    public String entryName = "";

    public GuiTransportRowButton(IGuiInterface gui, int id, int x, int y, int w, int h) {
        super(gui, id, x, y, w, h, "");
    }

    /**
     * The test is half-open, so the right and bottom edge pixels fall outside.
     */
    public boolean contains(int mx, int my) {
        return mx >= (double) getX() && mx < (double) (getX() + getWidth())
                && my >= (double) getY() && my < (double) (getY() + getHeight());
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (!this.shown || !this.visible) {
            return;
        }
        // The host GUI must implement ITransportPanelUI; otherwise the cast throws
        // ClassCastException.
        ITransportPanelUI ui = (ITransportPanelUI) this.gui;
        boolean selected = this.entryName != null && this.entryName.equals(ui.symebex$getSelected());
        if (!this.active) {
            // 无效占位行：无悬停/选中态，只画名称（灰，垂直居中）。
            Font fr = Minecraft.getInstance().font;
            int x = getX();
            int y = getY();
            int w = getWidth();
            int h = getHeight();
            // The outer fill leaves a one-pixel border once the inner fill covers it.
            graphics.fill(x, y, x + w, y + h, 0xFF5A5A5A);
            graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF303030);
            // Trimming to width minus 12 leaves 6 px on each side, matching the x + 6 start.
            String text = fr.plainSubstrByWidth(ui.symebex$getDisplay(this.entryName), w - 12);
            graphics.drawString(fr, text, x + 6, y + (h - fr.lineHeight) / 2, 0xFFAAAAAA, false);
            return;
        }
        boolean inside = mouseX >= (double) getX() && mouseX < (double) (getX() + getWidth())
                && mouseY >= (double) getY() && mouseY < (double) (getY() + getHeight());

        // 行底图：row_normal.png(灰)/row_bg.png(绿)(372x64，原生比例)；选中=绿底，悬停仍灰底。
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(getX(), getY(), 0f);
        // The 372x64 texture is stretched to the button on each axis separately; for example a
        // 186x32 button scales it by 0.5.
        pose.scale((float) getWidth() / TransportAssets.ROW_TEX_W, (float) getHeight() / TransportAssets.ROW_TEX_H, 1f);
        graphics.blit(selected ? TransportAssets.ROW_BG : TransportAssets.ROW_NORMAL,
                0, 0, 0, 0, TransportAssets.ROW_TEX_W, TransportAssets.ROW_TEX_H, TransportAssets.ROW_TEX_W, TransportAssets.ROW_TEX_H);
        pose.popPose();

        Font fr = Minecraft.getInstance().font;
        CompoundTag meta = ui.symebex$getMeta(this.entryName);
        String icon = "";
        int iconSize = 100;
        if (meta != null) {
            // A selected row uses IconSel. A missing IconSize reads as 0 and is reset to 100 by
            // the range check below.
            icon = selected ? meta.getString("IconSel") : meta.getString("Icon");
            iconSize = meta.getInt("IconSize");
        }
        // Any IconSize outside 25-400 percent falls back to 100.
        if (iconSize < 25 || iconSize > 400) iconSize = 100;
        CompoundTag pcfg = TransportClientCache.panel(); // 面板皮肤
        int rowOffX = TransportPanelStyle.rowX(pcfg);
        int rowOffY = TransportPanelStyle.rowY(pcfg);
        int textSize = 100;
        int textColor = TransportPanelStyle.rowColor(pcfg);
        if (meta != null) {
            int c = meta.getInt("TextColor");
            // A non-negative TextColor from the entry replaces the skin's row colour.
            if (c >= 0) textColor = c & 0xFFFFFF;
            int s = meta.getInt("TextSize");
            if (s > 0) textSize = s;
        }
        int rowBase = TransportPanelStyle.rowSize(pcfg); // 行基准字号，TextSize% 缩放它
        // The skin's base size is scaled by TextSize percent and clamped to 6..48; for example 12
        // at 150 percent gives 18.
        if (textSize != 100) rowBase = Math.max(6, Math.min(48, Math.round(rowBase * textSize / 100f))); // 行大小百分比（基准×%）
        int iconDraw = Math.min(40, this.getHeight() - 8);
        // The base icon size is the row height minus 8, capped at 40, then scaled by IconSize with
        // a floor of 4; for example height 32 gives 24, and 48 at 200 percent.
        iconDraw = Math.max(4, Math.round(iconDraw * iconSize / 100f));
        int ix = this.getX() + 10 + rowOffX; // 行偏移作用于图标与文字
        int iy = this.getY() + (this.getHeight() - iconDraw) / 2 + rowOffY;
        drawIcon(graphics, ix, iy, iconDraw, icon);

        // The alpha is forced to opaque, since the stored colours carry only RGB.
        int fg = textColor | 0xFF000000;
        String label = ui.symebex$getDisplay(this.entryName);
        if (label == null) {
            label = "";
        }
        int nx = ix + iconDraw + 10;
        // 文字缩放：行宽比例 × 行字号 / 9（原版字体 9px 行高）；行底图与文字独立缩放。
        float tScale = ((float) this.getWidth() / TransportAssets.ROW_TEX_W) * rowBase / 9f;
        int glyphH = Math.round(9 * tScale);
        // For example, a width ratio of 0.5 with base size 9 gives tScale 0.5, glyphH round(4.5) =
        // 5, and the label centred on a 4.5 px line.
        int ny = this.getY() + Math.round((this.getHeight() - 9f * tScale) / 2f) + rowOffY;
        TransportText.drawStyled(graphics, fr, label, meta == null ? "" : meta.getString("NameSpans"),
                nx, ny, glyphH, fg, 0);
    }

    private static void drawIcon(GuiGraphics graphics, int x, int y, int size, String filename) {
        ResourceLocation tex = TransportAssets.icon(filename);
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        // A non-empty filename is treated as a 256 px icon texture and an empty one as the 32 px
        // default, and the scale fits that size into the requested square.
        float s = size / (float) (filename != null && !filename.isEmpty() ? TransportAssets.ICON_TEX : TransportAssets.DEFAULT_ICON_TEX);
        pose.scale(s, s, 1f);
        int tex0 = filename != null && !filename.isEmpty() ? TransportAssets.ICON_TEX : TransportAssets.DEFAULT_ICON_TEX;
        graphics.blit(tex, 0, 0, 0, 0, tex0, tex0, tex0, tex0);
        pose.popPose();
    }
}
