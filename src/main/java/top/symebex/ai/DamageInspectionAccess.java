/*
 * Per-NPC damage inspection settings: an on/off switch and the distance, in blocks, to inspect.
 */
package top.symebex.ai;

public interface DamageInspectionAccess {
    boolean symebex$isDamageInspectionEnabled();
    void symebex$setDamageInspectionEnabled(boolean enabled);

    int symebex$getInspectionDistance();
    void symebex$setInspectionDistance(int distance);
}
