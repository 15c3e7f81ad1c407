/*
 * After an NPC's save data is read, asks NpcScriptExternalStore to prepare the scripts and then
 * loads them into npc.script, unless the NPC's linked data is script-synced and already holds
 * script data. On save, the NPC and its tag are handed to the same store.
 */
package top.symebex.mixin;

import bin.cnpcplus.accessor.LinkedScriptSyncAccess;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.persist.NpcScriptExternalStore;

@Mixin(value = EntityNPCInterface.class, remap = false)
public abstract class MixinEntityNPCScriptsExternal {

    @Inject(
            method = "readAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V",
            at = @At("RETURN"),
            require = 1,
            remap = false
    )
    private void symebex$restoreExternalScripts(CompoundTag tag, CallbackInfo ci) {
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        // When prepareLoad returns false, npc.script is not loaded by this hook.
        if (!NpcScriptExternalStore.prepareLoad(npc, tag)) {
            return;
        }
        // Each reference is checked for null before the cast to LinkedScriptSyncAccess. A
        // "Scripts" entry counts only when it is a list (NBT type 9), while "ScriptEnabled" counts
        // with any type.
        if (npc.linkedData != null
                && npc.linkedData.data != null
                && ((LinkedScriptSyncAccess) npc.linkedData).symebex$isScriptSync()
                && (npc.linkedData.data.contains("Scripts", 9)
                        || npc.linkedData.data.contains("ScriptEnabled"))) {
            // Script-synced linked data carries the scripts; don't load them here.
            return;
        }
        npc.script.load(tag);
    }

    @Inject(
            method = "addAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V",
            at = @At("RETURN"),
            require = 1,
            remap = false
    )
    private void symebex$externalizeScripts(CompoundTag tag, CallbackInfo ci) {
        // Runs after the native save has filled the tag, so the store sees the complete NPC data.
        NpcScriptExternalStore.saveNpc((EntityNPCInterface) (Object) this, tag);
    }
}
