/*
 * Hooks NpcDataExternalStore.MODEL into the custom NPC's entity save cycle. The store prepares the
 * incoming tag before the host reads any of it, at HEAD. It saves the NPC after the host has
 * finished writing its own data into the same tag, at RETURN. These injection points fix that
 * order relative to the host.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.entity.EntityCustomNpc;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.persist.NpcDataExternalStore;

@Mixin(value = EntityCustomNpc.class, remap = false)
public abstract class MixinEntityCustomNpcModelStore {
    @Inject(method = "readAdditionalSaveData", at = @At("HEAD"), require = 1)
    private void symebex$restoreModel(CompoundTag tag, CallbackInfo ci) {
        NpcDataExternalStore.MODEL.prepareEarlyLoad((EntityCustomNpc) (Object) this, tag);
    }

    @Inject(method = "addAdditionalSaveData", at = @At("RETURN"), require = 1)
    private void symebex$storeWholeModel(CompoundTag tag, CallbackInfo ci) {
        NpcDataExternalStore.MODEL.saveNpc((EntityCustomNpc) (Object) this, tag);
    }
}
