/*
 * Holds the fixed pixel positions and sizes at which the smithing menu and its screen place their
 * slots and widgets.
 */
package top.symebex.smithing;

public final class SmithingLayout {
    private SmithingLayout() {}

    /**
     * The three input slots sit 18 px apart on one row at y 55 (56, 74, 92), the same step the
     * menu uses for the inventory grid, and the result sits further right at 146.
     */
    public static int slotTemplateX() { return 56; }
    public static int slotTemplateY() { return 55; }

    public static int slotBaseX() { return 74; }
    public static int slotBaseY() { return 55; }

    public static int slotAdditionX() { return 92; }
    public static int slotAdditionY() { return 55; }

    public static int slotResultX() { return 146; }
    public static int slotResultY() { return 55; }

    public static int nameX() { return 8; }
    public static int nameY() { return 8; }

    public static int hammerX() {
        return 14;
    }
    public static int hammerY() {
        return 36;
    }
    
    public static int arrowX() {
        return 117;
    }
    public static int arrowY() {
        return 56;
    }

    public static int nameOnlyX() { return 145; }
    public static int nameOnlyY() { return 75; }
    public static int nameOnlyWidth() { return 20; }
    public static int nameOnlyHeight() { return 20; }

    public static int btnX() {
        return 306;
    }
    public static int btnY() {
        return 12;
    }
    public static int btnSpacing() {
        return 22;
    }

    public static int guiOffsetX() { return 0; }
    public static int guiOffsetY() { return 28; }

}
