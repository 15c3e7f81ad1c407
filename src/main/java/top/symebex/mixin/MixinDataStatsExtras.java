/*
 * Adds two extras to the NPC stats NBT: a hide delay from HideDelayStore and the death effect list
 * from DeathFxStore. Both are written after save returns and read back after readToNBT returns, in
 * the same order each time.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.entity.data.DataStats;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.stats.DeathFxStore;
import top.symebex.stats.HideDelayStore;

@Mixin(value = DataStats.class, remap = false)
public class MixinDataStatsExtras {
    @Inject(method = "save", at = @At("RETURN"), remap = false)
    private void symebex$saveExtras(CompoundTag compound, CallbackInfoReturnable<CompoundTag> cir) {
        // Reassigns the parameter to the tag save returned, so the extras land in what the caller
        // actually receives.
        compound = cir.getReturnValue();

        int delay = HideDelayStore.get((DataStats) (Object) this);
        // The key is left out when the delay is 5, so stats holding that value save exactly as the
        // host alone would write them.
        if (delay != 5)
            compound.putInt("SymeBexHideDelay", delay);

        DeathFxStore.write((DataStats) (Object) this, compound);
    }

    @Inject(method = "readToNBT", at = @At("RETURN"), remap = false)
    private void symebex$readExtras(CompoundTag compound, CallbackInfo ci) {
        DataStats stats = (DataStats) (Object) this;
        HideDelayStore.read(stats, compound);
        DeathFxStore.read(stats, compound);
    }
}
