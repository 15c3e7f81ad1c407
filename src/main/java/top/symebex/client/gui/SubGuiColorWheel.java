/*
 * A color picker sub-screen that keeps one 24-bit RGB value in step with a hue/saturation/value
 * triple and with four text fields: R, G and B as decimals, plus one hex field. A text edit parses
 * into rgb, fromRgb derives HSV from it, and syncFields rewrites the other fields. A click or drag
 * on the wheel or the brightness bar sets HSV in pick, then fromHsv derives rgb and rewrites every
 * field. The updatingFields flag stops field responders from reacting while syncFields writes. A
 * 112x112 wheel texture is built in init and released on save or removal, and save passes rgb to
 * the callback.
 */
package top.symebex.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ITextfieldListener;

import top.symebex.bossbar.BossBarSettings;

public class SubGuiColorWheel extends GuiBasic implements ITextfieldListener {
    /**
     * Wheel radius in pixels. The texture is 2 * 56 = 112 square, which matches the 112x112 blit
     * at (16, 62). Its centre (guiLeft + 72, guiTop + 118) is 16 + 56 and 62 + 56.
     */
    private static final int RADIUS = 56;
    private final IntConsumer accept;
    protected int rgb;
    private float hue;
    private float saturation;
    private float value;
    /**
     * True only while syncFields is writing field values, so the responders ignore those writes.
     */
    private boolean updatingFields;
    /**
     * False after the hex field holds text that is not six hex digits; the field then draws its
     * text in red.
     */
    private boolean hexValid = true;
    /**
     * 0 means no drag, 1 means the wheel and 2 means the brightness bar. It is chosen on press and
     * kept until release, so a drag that leaves the area keeps editing the same target.
     */
    private int dragging;
    /**
     * Null before createWheel and after releaseWheel; init rebuilds the texture only when this is
     * null.
     */
    private ResourceLocation wheel;

    public SubGuiColorWheel(int color, IntConsumer accept) {
        this.accept = accept;
        // Drops any alpha byte, so 0xFF336699 becomes 0x336699.
        this.rgb = color & 0xFFFFFF;
        // Derives HSV before any field exists; fromRgb touches no fields.
        fromRgb();
        this.imageWidth = 296;
        this.imageHeight = 216;
        setBackground("menubg.png");
    }

    @Override
    public void init() {
        super.init();
        String[] names = {"R", "G", "B"};
        // Field ids are 10, 11 and 12 for R, G and B. syncFields and unFocused rely on id = 10 +
        // channel.
        for (int i = 0; i < 3; ++i) {
            final int channel = i;
            int y = guiTop + 72 + i * 23;
            addLabel(new GuiLabel(10 + i, names[i], guiLeft + 154, y + 5));
            // Subtraction binds tighter than the shift, so the shifts are 16, 8 and 0. For
            // 0x336699 the G field gets (0x336699 >> 8) & 0xFF = 0x66 = 102.
            GuiTextFieldNop field = new GuiTextFieldNop(10 + i, this, guiLeft + 170, y, 48, 20, Integer.toString((rgb >> 16 - i * 8) & 0xFF));
            field.setNumbersOnly().setMinMaxDefault(0, 255, (rgb >> 16 - i * 8) & 0xFF);
            field.setMaxLength(3);
            field.setResponder(text -> editChannel(channel, text));
            addTextField(field);
        }
        // The hex field has id 13. The override reads hexValid on every draw, so the text color
        // follows validity at once.
        GuiTextFieldNop hex = new GuiTextFieldNop(13, this, guiLeft + 154, guiTop + 150, 82, 20, String.format("#%06X", rgb)) {
            @Override
            public int getTextColor() {
                return hexValid ? 0xE0E0E0 : 0xFF7777;
            }
        };
        hex.setMaxLength(7);
        hex.setResponder(this::editHex);
        addTextField(hex);
        addButton(new GuiButtonNop(this, 1, guiLeft + 98, guiTop + 188, 100, 20, "gui.done"));
        // A re-init, for example after a resize, keeps the texture that already exists.
        if (wheel == null) {
            createWheel();
        }
    }

    private void editChannel(int channel, String text) {
        // Skips calls caused by syncFields writing this field.
        if (updatingFields) {
            return;
        }
        try {
            int number = Integer.parseInt(text);
            // Empty, non-numeric or out-of-range text leaves rgb as it was; unFocused later snaps
            // the field back.
            if (number < 0 || number > 255) {
                return;
            }
            int shift = 16 - channel * 8;
            // Clears this channel's byte, then ORs in the new one. For G = 255 on 0x336699: the
            // shift is 8, masking gives 0x330099 and the OR gives 0x33FF99.
            rgb = rgb & ~(0xFF << shift) | number << shift;
            fromRgb();
            // Passes this field's own id so the field being typed in is not rewritten under the
            // cursor.
            syncFields(10 + channel);
        } catch (NumberFormatException ignored) {
        }
    }

    private void editHex(String text) {
        if (updatingFields) {
            return;
        }
        String digits = text.startsWith("#") ? text.substring(1) : text;
        // Needs exactly six hex digits after an optional '#'. Partial input such as "#3366" only
        // marks the field invalid.
        hexValid = digits.matches("[0-9a-fA-F]{6}");
        if (!hexValid) {
            return;
        }
        // Six hex digits fit in 24 bits, so the parsed value is never negative.
        rgb = Integer.parseInt(digits, 16);
        fromRgb();
        syncFields(13);
    }

    private void fromRgb() {
        float[] hsv = BossBarSettings.rgbToHsv(rgb);
        // When saturation is 0 (a grey), hue keeps its old value, so the wheel marker does not
        // jump to hue 0.
        if (hsv[1] > 0.0F) {
            hue = hsv[0];
        }
        // When value is 0 (black), saturation keeps its old value, so dragging brightness to the
        // bottom keeps the wheel position.
        if (hsv[2] > 0.0F) {
            saturation = hsv[1];
        }
        value = hsv[2];
    }

    private void fromHsv() {
        rgb = BossBarSettings.hsvToRgb(hue, saturation, value);
        // -1 matches no field id, so all four fields are rewritten.
        syncFields(-1);
    }

    private void syncFields(int editing) {
        updatingFields = true;
        try {
            for (int i = 0; i < 3; ++i) {
                if (editing != 10 + i) {
                    getTextField(10 + i).setValue(Integer.toString(rgb >> 16 - i * 8 & 0xFF));
                }
            }
            if (editing != 13) {
                hexValid = true;
                getTextField(13).setValue(String.format("#%06X", rgb));
            }
        } finally {
            updatingFields = false;
        }
    }

    /**
     * Each pixel centre is measured from the wheel centre. The angle divided by 2π gives hue in
     * (-0.5, 0.5], and distance / RADIUS gives saturation. Value is fixed at 1 because render
     * darkens the whole texture by value.
     */
    private void createWheel() {
        int size = RADIUS * 2;
        NativeImage image = new NativeImage(size, size, false);
        DynamicTexture texture = null;
        try {
            for (int y = 0; y < size; ++y) {
                for (int x = 0; x < size; ++x) {
                    double dx = x + 0.5 - RADIUS;
                    double dy = y + 0.5 - RADIUS;
                    float distance = (float) Math.hypot(dx, dy);
                    float h = (float) (Math.atan2(dy, dx) / (Math.PI * 2.0));
                    int color = BossBarSettings.hsvToRgb(h, distance / RADIUS, 1.0F);
                    // Gives a one-pixel soft edge: a pixel at distance 55.7 gets round(0.3 * 255)
                    // = 77 alpha, and a pixel at 56 or more is fully clear.
                    int alpha = Math.round(Math.max(0.0F, Math.min(1.0F, RADIUS - distance)) * 255.0F);
                    // Puts alpha in the top byte and swaps the red and blue bytes, so red ends up
                    // in the low byte of the packed int.
                    image.setPixelRGBA(x, y, alpha << 24 | (color & 0xFF) << 16 | color & 0xFF00 | color >> 16);
                }
            }
            texture = new DynamicTexture(image);
            wheel = minecraft.getTextureManager().register("symebex_color_wheel", texture);
        } catch (RuntimeException | Error error) {
            // Before the texture exists the image alone holds the pixels; once it exists the
            // texture wraps the image, so only one of the two is closed before rethrowing.
            if (texture == null) {
                image.close();
            } else {
                texture.close();
            }
            throw error;
        }
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        if (button == 0) {
            // Only the left button starts a drag. The wheel hit is a circle of RADIUS around its
            // centre. The bar hit spans 20 pixels across (244 to 263) and rows 72 to 138, a little
            // wider than the drawn 246 to 262 strip.
            if (Math.hypot(x - (guiLeft + 72), y - (guiTop + 118)) <= RADIUS) {
                dragging = 1;
            } else if (x >= guiLeft + 244 && x < guiLeft + 264 && y >= guiTop + 72 && y <= guiTop + 138) {
                dragging = 2;
            }
            if (dragging != 0) {
                pick(x, y);
                return true;
            }
        }
        return super.mouseClicked(x, y, button);
    }

    @Override
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        if (button == 0 && dragging != 0) {
            pick(x, y);
            return true;
        }
        return super.mouseDragged(x, y, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        if (button == 0 && dragging != 0) {
            // The release point is applied once more before the drag ends.
            pick(x, y);
            dragging = 0;
            return true;
        }
        return super.mouseReleased(x, y, button);
    }

    /**
     * The wheel maps angle to hue and distance to saturation, clamped to 1, so dragging outside
     * the circle pins the marker to the edge. A point 28 px right of centre gives hue 0 and
     * saturation 0.5. The bar maps its 66-pixel height to value 1 down to 0, so y = guiTop + 105
     * gives 0.5.
     */
    private void pick(double x, double y) {
        if (dragging == 1) {
            double dx = x - (guiLeft + 72);
            double dy = y - (guiTop + 118);
            hue = (float) (Math.atan2(dy, dx) / (Math.PI * 2.0));
            saturation = (float) Math.min(1.0, Math.hypot(dx, dy) / RADIUS);
        } else {
            value = (float) Math.max(0.0, Math.min(1.0, 1.0 - (y - (guiTop + 72)) / 66.0));
        }
        fromHsv();
    }

    /**
     * Runs the field's final text through its editor, then rewrites every field from rgb, so an
     * empty or invalid entry reverts to the current color.
     */
    public void unFocused(GuiTextFieldNop field) {
        if (field.id == 13) {
            editHex(field.getValue());
        } else {
            editChannel(field.id - 10, field.getValue());
        }
        syncFields(-1);
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 1) {
            close();
        }
    }

    @Override
    public void save() {
        // The finally releases the texture even if the callback throws; a null callback is
        // allowed.
        try {
            if (accept != null) {
                accept.accept(rgb);
            }
        } finally {
            releaseWheel();
        }
    }

    private void releaseWheel() {
        dragging = 0;
        if (wheel != null) {
            ResourceLocation released = wheel;
            // The field is cleared before the release, so render and releaseWheel see null right
            // away.
            wheel = null;
            minecraft.getTextureManager().release(released);
        }
    }

    @Override
    public void removed() {
        releaseWheel();
        super.removed();
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTicks) {
        super.render(g, mx, my, partialTicks);
        // While a nested sub-screen is open, only the base background is drawn.
        if (hasSubGui()) {
            return;
        }
        g.drawString(font, I18n.get("gui.color"), guiLeft + 12, guiTop + 12, 0x202020, false);
        g.drawString(font, I18n.get("gui.color"), guiLeft + 16, guiTop + 42, 0x202020, false);
        if (wheel != null) {
            RenderSystem.enableBlend();
            // Tinting by value darkens the full-brightness wheel to the current brightness. The
            // finally restores white so later draws are not tinted.
            RenderSystem.setShaderColor(value, value, value, 1.0F);
            try {
                g.blit(wheel, guiLeft + 16, guiTop + 62, 0.0F, 0.0F, 112, 112, 112, 112);
            } finally {
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
        }
        // Reverses pick: the marker sits at angle hue * 2π and distance saturation * RADIUS from
        // the centre.
        double angle = hue * Math.PI * 2.0;
        int px = guiLeft + 72 + Math.round((float) Math.cos(angle) * saturation * RADIUS);
        int py = guiTop + 118 + Math.round((float) Math.sin(angle) * saturation * RADIUS);
        // Three nested squares draw a dark border, then a white ring, then the current color.
        g.fill(px - 3, py - 3, px + 4, py + 4, 0xFF101010);
        g.fill(px - 2, py - 2, px + 3, py + 3, 0xFFFFFFFF);
        g.fill(px - 1, py - 1, px + 2, py + 2, 0xFF000000 | rgb);
        g.drawString(font, I18n.get("symebex.bossbar.brightness"), guiLeft + 232, guiTop + 58, 0x202020, false);
        // The bar has 67 one-pixel rows, from value 1 at row 0 down to 0 at row 66, with the
        // current hue and saturation.
        for (int row = 0; row <= 66; ++row) {
            g.fill(guiLeft + 246, guiTop + 72 + row, guiLeft + 262, guiTop + 73 + row,
                    0xFF000000 | BossBarSettings.hsvToRgb(hue, saturation, 1.0F - row / 66.0F));
        }
        // The handle row is the inverse of the bar mapping in pick.
        int vy = guiTop + 72 + Math.round((1.0F - value) * 66.0F);
        g.fill(guiLeft + 243, vy - 1, guiLeft + 265, vy + 2, 0xFFFFFFFF);
        g.fill(guiLeft + 57, guiTop + 178, guiLeft + 239, guiTop + 186, 0xFF000000 | rgb);
    }
}
