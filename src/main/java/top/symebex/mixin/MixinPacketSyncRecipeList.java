/*
 * Diverts recipe-list sync packets: when handle starts for sync type 6 or 7, the type, data and
 * end flag go to RecipeAccess.acceptList and the normal handling is cancelled.
 */
package top.symebex.mixin;

import bin.cnpcplus.craftingview.RecipeAccess;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.packets.client.PacketSync;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PacketSync.class, remap = false)
public abstract class MixinPacketSyncRecipeList {
    @Shadow
    @Final
    private int type;
    @Shadow
    @Final
    private CompoundTag data;
    @Shadow
    @Final
    private boolean syncEnd;

    @Inject(method = "handle", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$recipes(CallbackInfo ci) {
        // Other types keep the original handler, so only these two are diverted.
        if (type == 6 || type == 7) {
            RecipeAccess.acceptList(type, data, syncEnd);
            ci.cancel();
        }
    }
}
