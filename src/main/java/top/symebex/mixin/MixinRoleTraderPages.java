package top.symebex.mixin;

import bin.cnpcplus.trader.TraderPager;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.roles.RoleTrader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Carries the trader's pages, grid size and current page in the role NBT, so saves, the role
 * packets and PacketTraderPageSync hold them.
 */
@Mixin(value = RoleTrader.class, remap = false)
public abstract class MixinRoleTraderPages {
    @Inject(method = "writeNBT", at = @At("RETURN"))
    private void symebex$writePages(CompoundTag compound, CallbackInfoReturnable<CompoundTag> cir) {
        compound.merge(TraderPager.toNBT((RoleTrader) (Object) this));
    }

    // After the host has read the top-level inventories, the pages replace what it read.
    @Inject(method = "readNBT", at = @At("RETURN"))
    private void symebex$readPages(CompoundTag compound, CallbackInfo ci) {
        TraderPager.readNBT((RoleTrader) (Object) this, compound);
    }
}
