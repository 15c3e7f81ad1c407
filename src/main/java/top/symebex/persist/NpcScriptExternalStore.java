package top.symebex.persist;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.entity.EntityNPCInterface;

/** The NPC's scripts kept in their own file, the same way as the other NPC data kinds. */
public final class NpcScriptExternalStore {
    private NpcScriptExternalStore() {}

    /** True when the scripts came back from their file, so the NPC has them to load again. */
    public static boolean prepareLoad(EntityNPCInterface npc, CompoundTag tag) {
        return NpcDataExternalStore.SCRIPTS.prepareLoad(npc, tag);
    }

    public static void saveNpc(EntityNPCInterface npc, CompoundTag tag) {
        NpcDataExternalStore.SCRIPTS.saveNpc(npc, tag);
    }
}
