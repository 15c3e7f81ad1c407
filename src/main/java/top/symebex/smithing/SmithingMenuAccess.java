package top.symebex.smithing;

/**
 * Implemented by open server-side smithing menus so recipe changes can be
 * pushed into them without reopening.
 */
public interface SmithingMenuAccess {
    /** Re-applies the current smithing recipes onto the open menu. */
    void symebex$refreshRecipes();
}
