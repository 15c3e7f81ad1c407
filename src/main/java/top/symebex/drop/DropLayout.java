/*
 * Returns fixed pixel positions and sizes for the drop-recipe screen's widgets through static
 * accessors, so layout changes happen in one place.
 */
package top.symebex.drop;

/**
 * 掉落合成配方界面的控件布局坐标：4 个输入槽 + 1 个输出槽 + 名称输入框 + 按钮列 + 开关 / 音效 / 特性按钮，
 * 以及容器整体偏移 {@link #guiOffsetX()} / {@link #guiOffsetY()}。
 */
public final class DropLayout {

    private DropLayout() {}

    // === 输入/输出槽左上角 ===
    public static int slot0X() { return 8;  }   public static int slot0Y() { return 51; }
    public static int slot1X() { return 26; }   public static int slot1Y() { return 51; }
    public static int slot2X() { return 8;  }   public static int slot2Y() { return 69; }
    public static int slot3X() { return 26; }   public static int slot3Y() { return 69; }
    /**
     * A result-slot y of 59 sits roughly midway between the two input rows.
     */
    public static int slotResultX() { return 92; } public static int slotResultY() { return 59; }

    // === 名称输入框 ===
    public static int nameX() { return 8;  }
    public static int nameY() { return 8; }
    public static int nameWidth() { return 158;  }

    // === 合成箭头 ===
    public static int arrowX() { return 54; }
    public static int arrowY() { return 60; }

    // === 按钮列（竖排等间距）===
    public static int btnX() { return 306; }
    public static int btnY() { return 12; }
    /**
     * Vertically spaced buttons at 22-pixel steps from y 12 would sit at 12, 34, 56 and onward.
     */
    public static int btnSpacing() { return 22; }

    // === 开关 ===
    public static int switchX() { return 112; }
    /**
     * The switch shares y 59 with the result slot. The sound (y 39) and effect (y 79) buttons sit
     * 20 pixels above and below it, all at x 112.
     */
    public static int switchY() { return 59; }
    public static int switchW() { return 18; }
    public static int switchH() { return 18; }

    // === 音效按钮 ===
    public static int soundX() { return 112; }
    public static int soundY() { return 39; }

    // === 特性按钮 ===
    public static int fxX() { return 112; }
    public static int fxY() { return 79; }

    // === 容器整体 Y 偏移 ===
    public static int guiOffsetY() { return 28; }

    // === 容器整体 X 偏移 ===
    public static int guiOffsetX() { return 0; }
}
