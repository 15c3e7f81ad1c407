package bin.cnpcplus.accessor;

/** Whether a linked NPC group also syncs its scripts to the NPCs linked to it. */
public interface LinkedScriptSyncAccess {
    boolean symebex$isScriptSync();

    void symebex$setScriptSync(boolean sync);
}
