/*
 * Exposes a MerchantMenu's trade container and trader, both read-only, so code outside the menu
 * can reach the merchant and its trade inventory.
 */
package top.symebex.mixin;

import net.minecraft.world.inventory.MerchantContainer;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.Merchant;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MerchantMenu.class)
public interface MerchantMenuAccessor {
    @Accessor("tradeContainer") MerchantContainer getTradeContainer();
    @Accessor("trader") Merchant getTrader();
}
