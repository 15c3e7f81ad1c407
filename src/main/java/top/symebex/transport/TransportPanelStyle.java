package top.symebex.transport;

import net.minecraft.nbt.CompoundTag;

/**
 * The destination screen's panel style, kept per category: the tab, the current-location block,
 * the introduction and the list rows. Sizes are glyph heights in design pixels (the default font
 * is 9), icon sizes are percentages, colours 0xRRGGBB, X/Y offsets in design pixels.
 */
public final class TransportPanelStyle {
    /** Every style key with its value when the panel does not set it; the editor lists these. */
    public static final CompoundTag DEFAULTS = new CompoundTag();

    static {
        for (String key : new String[] {"TabText", "TabIcon", "CurIcon"}) {
            DEFAULTS.putString(key, "");
        }
        for (String key : new String[] {"TabX", "TabY", "CurX", "CurY", "IntroX", "IntroY", "RowX", "RowY"}) {
            DEFAULTS.putInt(key, 0);
        }
        for (String key : new String[] {"TabSize", "CurSize", "IntroSize", "RowSize"}) {
            DEFAULTS.putInt(key, 18);
        }
        DEFAULTS.putInt("TabIconSize", 100);
        DEFAULTS.putInt("CurIconSize", 100);
        DEFAULTS.putInt("TabColor", 0xFFFFFF);
        DEFAULTS.putInt("RowColor", 0xFFFFFF);
        DEFAULTS.putInt("CurColor", 0x333333);
        DEFAULTS.putInt("IntroColor", 0x333333);
    }

    private TransportPanelStyle() {
    }

    /** Writes every key of the incoming style over the stored one; keys it leaves out stay. */
    public static void merge(CompoundTag cur, CompoundTag incoming) {
        for (String key : incoming.getAllKeys()) {
            cur.put(key, incoming.get(key).copy());
        }
    }

    private static int i(CompoundTag panel, String key) {
        return panel != null && panel.contains(key) ? panel.getInt(key) : DEFAULTS.getInt(key);
    }

    private static String s(CompoundTag panel, String key) {
        return panel == null ? "" : panel.getString(key);
    }

    public static String tabText(CompoundTag p) { return s(p, "TabText"); }
    public static String tabIcon(CompoundTag p) { return s(p, "TabIcon"); }
    public static String curIcon(CompoundTag p) { return s(p, "CurIcon"); }
    public static int tabIconSize(CompoundTag p) { return i(p, "TabIconSize"); }
    public static int tabSize(CompoundTag p) { return i(p, "TabSize"); }
    public static int tabX(CompoundTag p) { return i(p, "TabX"); }
    public static int tabY(CompoundTag p) { return i(p, "TabY"); }
    public static int tabColor(CompoundTag p) { return i(p, "TabColor"); }
    public static int curIconSize(CompoundTag p) { return i(p, "CurIconSize"); }
    public static int curX(CompoundTag p) { return i(p, "CurX"); }
    public static int curY(CompoundTag p) { return i(p, "CurY"); }
    public static int curSize(CompoundTag p) { return i(p, "CurSize"); }
    public static int curColor(CompoundTag p) { return i(p, "CurColor"); }
    public static int introSize(CompoundTag p) { return i(p, "IntroSize"); }
    public static int introX(CompoundTag p) { return i(p, "IntroX"); }
    public static int introY(CompoundTag p) { return i(p, "IntroY"); }
    public static int introColor(CompoundTag p) { return i(p, "IntroColor"); }
    public static int rowX(CompoundTag p) { return i(p, "RowX"); }
    public static int rowY(CompoundTag p) { return i(p, "RowY"); }
    public static int rowColor(CompoundTag p) { return i(p, "RowColor"); }
    public static int rowSize(CompoundTag p) { return i(p, "RowSize"); }
}
