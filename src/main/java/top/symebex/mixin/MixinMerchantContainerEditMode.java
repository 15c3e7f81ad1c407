package top.symebex.mixin;

import net.minecraft.world.inventory.MerchantContainer;
import net.minecraft.world.item.trading.Merchant;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.villagertrade.EditMode;

/**
 * In the villager trader editor the result slot holds what the edited trade gives, so costs put in
 * the payment slots do not recompute it from the offers. Other merchants' containers are left alone.
 */
@Mixin(value = MerchantContainer.class, remap = false)
public abstract class MixinMerchantContainerEditMode {
    @Shadow @Final private Merchant merchant;

    @Inject(method = "updateSellItem", at = @At("HEAD"), cancellable = true)
    private void symebex$keepEditedResult(CallbackInfo ci) {
        if (EditMode.appliesTo(merchant)) ci.cancel();
    }
}
