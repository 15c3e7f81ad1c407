/*
 * A record holding a boss-bar mode and a 24-bit colour. It reads and writes NBT under a single
 * compound key. When that key is absent it falls back to the older flat "BossBar" and "BossColor"
 * ints, mapping the colour index through a fixed seven-entry palette. It also converts between HSV
 * floats and packed RGB.
 */
package top.symebex.bossbar;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/** Persisted boss bar mode and RGB colour. */
public record BossBarSettings(int mode, int rgb) {
    public static final String KEY = "SymeBexBossbar";
    private static final int[] LEGACY_COLORS = {
            0xFF55FF, 0x5555FF, 0xFF5555, 0x55FF55, 0xFFFF55, 0xAA00AA, 0xFFFFFF};

    /**
     * The mode is clamped to 0..2 and the colour is stripped to 24 bits. For example, mode 5
     * becomes 2 and 0xFF123456 becomes 0x123456.
     */
    public BossBarSettings {
        mode = Math.max(0, Math.min(2, mode));
        rgb &= 0xFFFFFF;
    }

    public static BossBarSettings read(CompoundTag tag) {
        if (tag.contains(KEY, Tag.TAG_COMPOUND)) {
            CompoundTag module = tag.getCompound(KEY);
            return new BossBarSettings(module.getInt("Mode"), module.getInt("RGB"));
        }
        // Missing ints read as 0, which gives mode 0 and the first palette entry.
        return new BossBarSettings(tag.getInt("BossBar"), legacyColor(tag.getInt("BossColor")));
    }

    public static int legacyColor(int index) {
        // An out-of-range index is clamped rather than rejected: -3 picks the first entry and 9
        // picks the last.
        return LEGACY_COLORS[Math.max(0, Math.min(LEGACY_COLORS.length - 1, index))];
    }

    public void write(CompoundTag tag) {
        CompoundTag module = new CompoundTag();
        module.putInt("Mode", mode);
        module.putInt("RGB", rgb);
        tag.put(KEY, module);
    }

    public static int hsvToRgb(float h, float s, float v) {
        // The hue wraps into [0,1): 1.25 becomes 0.25 and -0.25 becomes 0.75.
        h = h - (float) Math.floor(h);
        s = Math.max(0, Math.min(1, s));
        v = Math.max(0, Math.min(1, v));
        // The value named chroma holds v*(1-s), the lowest channel. Across a sixth, xf falls from
        // v and cf rises toward v as the fractional position grows. For h=0.25, s=1, v=1: sector
        // 1, fraction 0.5, xf=0.5, which gives 0x80FF00.
        float chroma = v * (1 - s), xf = v * (1 - s * (h * 6 - (int) (h * 6)));
        float cf = v * (1 - s * (1 - (h * 6 - (int) (h * 6))));
        float[] c = switch ((int) (h * 6)) {
            case 0 -> new float[]{v, cf, chroma};
            case 1 -> new float[]{xf, v, chroma};
            case 2 -> new float[]{chroma, v, cf};
            case 3 -> new float[]{chroma, xf, v};
            case 4 -> new float[]{cf, chroma, v};
            default -> new float[]{v, chroma, xf};
        };
        return Math.round(c[0] * 255) << 16 | Math.round(c[1] * 255) << 8 | Math.round(c[2] * 255);
    }

    public static float[] rgbToHsv(int rgb) {
        float r = ((rgb >> 16) & 0xFF) / 255f, g = ((rgb >> 8) & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b)), d = max - min;
        // The hue is computed in sixths. The +6 %6 on the red branch keeps it non-negative. For
        // 0x80FF00, green is the max, so h=(0-0.502)+2≈1.498, which becomes ≈0.25 after dividing
        // by 6.
        float h = d == 0 ? 0 : max == r ? ((g - b) / d + 6) % 6 : max == g ? (b - r) / d + 2 : (r - g) / d + 4;
        return new float[]{h / 6, max == 0 ? 0 : d / max, max};
    }
}
