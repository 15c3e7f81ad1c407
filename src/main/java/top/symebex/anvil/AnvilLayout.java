/*
 * Holds the fixed pixel positions and sizes of the anvil recipe editor's slots, text fields,
 * buttons and decorations, each as a static getter so every user reads one shared value.
 * ContainerAnvilRecipes places its three template slots from the slotA, slotB and slotResult
 * getters.
 */
package top.symebex.anvil;

/**
 * 铁砧配方编辑器共享的槽位 / 控件坐标.
 *
 * <p>x / y 均为相对 GUI 框架左上角的偏移.
 */
public final class AnvilLayout {

    /**
     * Only static getters exist, so the class is never instantiated.
     */
    private AnvilLayout() {}

    // 输入槽坐标
    public static int slotAX() { return 8; }
    /**
     * Slots A and B share y 55 and differ only in x (8 and 57), keeping the two inputs on one row.
     */
    public static int slotAY() { return 55; }
    public static int slotBX() { return 57; }
    public static int slotBY() { return 55; }

    // Result 槽
    public static int slotResultX() { return 115; }
    public static int slotResultY() { return 55; }

    /** 名称输入框. */
    public static int nameX() { return 42; }
    public static int nameY() { return 8; }
    /**
     * With x 42 and width 126, the name field spans x 42 to 168.
     */
    public static int nameWidth() { return 126; }

    /** 锤子按钮, 左上角. */
    public static int hammerX() { return 8; }
    public static int hammerY() { return 6; }

    // ── 经验消耗输入框 ──
    public static int expFieldX() { return 134; }
    /**
     * The field spans x 134 to 170 (134 + 36) and y 75 to 95.
     */
    public static int expFieldY() { return 75; }
    public static int expFieldWidth()  { return 36; }
    public static int expFieldHeight() { return 20; }

    // ── Name Only 按钮 ──
    public static int nameOnlyX() { return 142; }
    public static int nameOnlyY() { return 53; }
    public static int nameOnlyWidth()  { return 20; }
    public static int nameOnlyHeight() { return 20; }

    // ── "+" 的位置 (装饰, 非控件) ──
    public static int plusX() { return 34; }
    /**
     * The plus sign sits between slot A (x 8) and slot B (x 57), two pixels below the slot row.
     */
    public static int plusY() { return 57; }

    // ── 铁砧箭头 (装饰, 非控件) ──
    public static int arrowX() { return 83; }
    public static int arrowY() { return 56; }

    // ── 按钮列: 起点与纵向间距 ──
    public static int btnX() { return 306; }
    /**
     * Button n is drawn at y 12 + 22n, so the third button (n = 2) lands at y 56.
     */
    public static int btnY() { return 12; }
    public static int btnSpacing() { return 22; }

    /** GUI 整体偏移. */
    public static int guiOffsetX() { return 0; }
    public static int guiOffsetY() { return 28; }
}
