package top.symebex.ai;

/**
 * Per-NPC flag marking the NPC as untargetable.
 */
public interface UntargetableAccess {
    /**
     * Flag kept per NPC and reached only through these accessors.
     */
    boolean symebex$isUntargetable();
    void symebex$setUntargetable(boolean value);
}
