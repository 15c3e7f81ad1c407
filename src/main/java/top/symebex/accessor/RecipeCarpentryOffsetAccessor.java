/*
 * Declares getters and setters for a shapeless flag and an X/Y offset pair, where setting the
 * offset also records whether an offset was saved.
 */
package top.symebex.accessor;

public interface RecipeCarpentryOffsetAccessor {
    boolean symebex$isShapeless();
    void symebex$setShapeless(boolean shapeless);
    int symebex$getOffsetX();
    int symebex$getOffsetY();
    boolean symebex$hasSavedOffset();
    void symebex$setOffset(int x, int y, boolean hasSavedOffset);
}
