/*
 * Ties trader NPCs to MerchantExternalStore around NBT load and save, each hook running only after
 * the upstream method has returned. On load the store is prepared from the tag before it is asked
 * whether the role is external, so that answer can depend on the tag just read. On save the whole
 * NPC and its finished tag go to the store.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.RoleTrader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.trader.MerchantExternalStore;

@Mixin(value = EntityNPCInterface.class, remap = false)
public abstract class MixinEntityNPCMerchantExternal {
    @Inject(method = "m_7378_", at = @At("RETURN"), remap = false)
    private void symebex$restoreTraderProducts(CompoundTag tag, CallbackInfo ci) {
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        // Roles other than RoleTrader are left alone in both directions.
        if (npc.role instanceof RoleTrader role) {
            MerchantExternalStore.prepareLoad(role, tag);
            if (MerchantExternalStore.isExternal(role)) {
                // Reload the role once its products are held by the external store.
                role.load(tag);
            }
        }
    }

    @Inject(method = "m_7380_", at = @At("RETURN"), remap = false)
    private void symebex$externalizeTraderProducts(CompoundTag tag, CallbackInfo ci) {
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        if (npc.role instanceof RoleTrader) {
            // The upstream save has already filled the tag by this point.
            MerchantExternalStore.saveNpc(npc, tag);
        }
    }
}
