package top.symebex.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantResultSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.villagertrade.EditMode;

/**
 * In the villager trader editor the result slot is where the edited trade's result is set: it
 * takes items, and taking from it pays nothing. Only the editor's own merchant is affected, so
 * other players trading meanwhile still pay.
 */
@Mixin(value = MerchantResultSlot.class, remap = false)
public abstract class MixinMerchantResultSlotEditMode {
    @Shadow @Final private Merchant merchant;

    @Inject(method = "mayPlace", at = @At("HEAD"), cancellable = true)
    private void symebex$placeResult(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (EditMode.appliesTo(merchant)) cir.setReturnValue(true);
    }

    @Inject(method = "onTake", at = @At("HEAD"), cancellable = true)
    private void symebex$takeWithoutPaying(Player player, ItemStack stack, CallbackInfo ci) {
        if (EditMode.appliesTo(merchant)) ci.cancel();
    }
}
