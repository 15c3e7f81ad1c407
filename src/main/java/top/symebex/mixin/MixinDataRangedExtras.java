/*
 * Hooks extra NBT persistence onto the ranged-attack data, so RangedBuffStore, RangedFxStore and
 * RangedSpinStore travel in the same compound as the host fields. After the host load returns,
 * each store reads from the compound it was given. After save returns, each store writes into the
 * tag that save produced. Both hooks call the three stores in the same order.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.entity.data.DataRanged;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.ranged.RangedBuffStore;
import top.symebex.ranged.RangedFxStore;
import top.symebex.ranged.RangedSpinStore;

@Mixin(value = DataRanged.class, remap = false)
public class MixinDataRangedExtras {
    @Inject(method = "load", at = @At("RETURN"), remap = false)
    private void symebex$readExtras(CompoundTag compound, CallbackInfo ci) {
        DataRanged self = (DataRanged) (Object) this;
        RangedBuffStore.read(self, compound);
        RangedFxStore.read(self, compound);
        RangedSpinStore.read(self, compound);
    }

    @Inject(method = "save", at = @At("RETURN"), remap = false)
    private void symebex$writeExtras(CompoundTag compound, CallbackInfoReturnable<CompoundTag> cir) {
        DataRanged self = (DataRanged) (Object) this;
        CompoundTag out = cir.getReturnValue();
        // If save returned null, the extras are written into the passed-in compound instead, so
        // the writes below never run against a null tag.
        CompoundTag target = (out == null) ? compound : out;
        RangedBuffStore.write(self, target);
        RangedFxStore.write(self, target);
        RangedSpinStore.write(self, target);
    }
}
