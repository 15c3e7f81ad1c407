/*
 * Adds an untargetable flag to each NPC's DataAdvanced through UntargetableAccess. The flag is
 * written after save and read after readToNBT under the SymeBexUntargetable key.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.entity.data.DataAdvanced;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.ai.UntargetableAccess;

/** Persists the NPC-local untargetability flag. */
@Mixin(value = DataAdvanced.class, remap = false)
public abstract class MixinDataAdvancedUntargetable implements UntargetableAccess {

    /**
     * Defaults to false, and getBoolean returns false for a missing key, so data saved without
     * this key loads as targetable.
     */
    @Unique private boolean symebex$untargetable;

    @Override
    public boolean symebex$isUntargetable() {
        return this.symebex$untargetable;
    }

    @Override
    public void symebex$setUntargetable(final boolean untargetable) {
        this.symebex$untargetable = untargetable;
    }

    @Inject(method = "save", at = @At("RETURN"), remap = false)
    private void symebex$saveUntargetable(final CompoundTag tag, final CallbackInfoReturnable<CompoundTag> cir) {
        tag.putBoolean("SymeBexUntargetable", this.symebex$untargetable);
    }

    @Inject(method = "readToNBT", at = @At("RETURN"), remap = false)
    private void symebex$loadUntargetable(final CompoundTag tag, final CallbackInfo ci) {
        this.symebex$untargetable = tag.getBoolean("SymeBexUntargetable");
    }
}
