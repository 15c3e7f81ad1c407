/*
 * Hooks NPC save and load so that five NpcDataExternalStore instances each see the NPC and its
 * tag. On load, the hook fires inside readAdditionalSaveData just before the DataDisplay.readToNBT
 * call. On save, it fires after addAdditionalSaveData has finished filling the tag.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.persist.NpcDataExternalStore;

/**
 * Routes five NPC data parts (spawner, inventory, advanced, resistances and
 * trader) through NpcDataExternalStore: they are handed over after the NPC is
 * saved, and prepared again on load just before the display data is read.
 */
@Mixin(value = EntityNPCInterface.class, remap = false)
public abstract class MixinEntityNPCDataStores {

    /**
     * require = 1 makes mixin application fail when the readToNBT call is not found, rather than
     * skipping the hook. With no ordinal, every such call in the method is matched.
     */
    @Inject(method = "readAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V",
            at = @At(value = "INVOKE",
                    target = "Lnoppes/npcs/entity/data/DataDisplay;readToNBT(Lnet/minecraft/nbt/CompoundTag;)V"),
            require = 1,
            remap = false)
    private void symebex$attachExternalData(CompoundTag tag, CallbackInfo ci) {
        EntityNPCInterface npc = (EntityNPCInterface)(Object)this;
        // The five stores are called in the same order here as in the save hook.
        NpcDataExternalStore.SPAWNER.prepareLoad(npc, tag);
        NpcDataExternalStore.INVENTORY.prepareLoad(npc, tag);
        NpcDataExternalStore.ADVANCED.prepareLoad(npc, tag);
        NpcDataExternalStore.RESISTANCES.prepareLoad(npc, tag);
        NpcDataExternalStore.TRADER.prepareLoad(npc, tag);
    }

    /**
     * At RETURN, every write the NPC itself makes to the tag is already done before the stores
     * receive it.
     */
    @Inject(method = "addAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V",
            at = @At("RETURN"),
            require = 1,
            remap = false)
    private void symebex$stripExternalData(CompoundTag tag, CallbackInfo ci) {
        EntityNPCInterface npc = (EntityNPCInterface)(Object)this;
        NpcDataExternalStore.SPAWNER.saveNpc(npc, tag);
        NpcDataExternalStore.INVENTORY.saveNpc(npc, tag);
        NpcDataExternalStore.ADVANCED.saveNpc(npc, tag);
        NpcDataExternalStore.RESISTANCES.saveNpc(npc, tag);
        NpcDataExternalStore.TRADER.saveNpc(npc, tag);
    }
}
