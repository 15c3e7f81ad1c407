/*
 * Routes a trader role's product data through MerchantExternalStore around RoleTrader's own load
 * and save. Before load runs, prepareLoad receives the incoming NBT. After save returns, saveNpc
 * receives the NPC and the tag that save produced. Both hooks act only when the role is attached
 * to an NPC and is that NPC's current role.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.roles.RoleTrader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.trader.MerchantExternalStore;

/**
 * Hooks the trader role's load and save into MerchantExternalStore, only for
 * the role that is the NPC's current role.
 */
@Mixin(value = RoleTrader.class, remap = false)
public abstract class MixinRoleTraderExternalStore {

    @Inject(method = "load", at = @At("HEAD"), remap = false)
    private void symebex$prepareProductMigration(CompoundTag nbt, CallbackInfo ci) {
        RoleTrader role = (RoleTrader) (Object) this;
        if (role.npc != null && role.npc.role == role) {
            MerchantExternalStore.prepareLoad(role, nbt);
        }
    }

    @Inject(method = "save", at = @At("RETURN"), remap = false)
    private void symebex$saveProductsOutsideEntityNbt(CompoundTag nbt,
                                                       CallbackInfoReturnable<CompoundTag> cir) {
        RoleTrader role = (RoleTrader) (Object) this;
        if (role.npc != null && role.npc.role == role) {
            // Uses the tag returned by save rather than the nbt argument.
            MerchantExternalStore.saveNpc(role.npc, cir.getReturnValue());
        }
    }
}
