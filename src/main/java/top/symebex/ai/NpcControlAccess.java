/*
 * Per-NPC control state: a settable frozen flag plus read-only disengaging and forced-return
 * flags.
 */
package top.symebex.ai;

public interface NpcControlAccess {
    boolean symebex$isFrozen();
    void symebex$setFrozen(boolean frozen);

    boolean symebex$isDisengaging();
    boolean symebex$isForcedReturning();
}
