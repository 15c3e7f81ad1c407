/*
 * Keeps one persisted counter on the overworld's saved-data storage under the key
 * "symebex_wand_freeze", written to NBT as "Epoch"; get loads or creates it, and clearIndividual
 * increments it and marks it dirty so the new value is written on the next save.
 */
package top.symebex.wand;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** 持久化的个体冻结纪元；每次递增即清除个体冻结。 */
public final class WandFreezeState extends SavedData {
    private long epoch;

    /**
     * computeIfAbsent uses load when saved data exists, otherwise the no-arg constructor, which
     * leaves epoch at 0.
     */
    public static WandFreezeState get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(WandFreezeState::new, WandFreezeState::load), "symebex_wand_freeze");
    }
    public long epoch() { return epoch; }
    public void clearIndividual() { ++epoch; setDirty(); }
    public static WandFreezeState load(CompoundTag tag, HolderLookup.Provider registries) {
        WandFreezeState state = new WandFreezeState();
        // getLong yields 0 when the key is absent, so an older or empty tag starts at epoch 0.
        state.epoch = tag.getLong("Epoch");
        return state;
    }
    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong("Epoch", epoch);
        return tag;
    }
}
