/*
 * Reads and writes a MerchantScreen's shopItem and scrollOff fields through generated getters and
 * setters, so code outside the screen can change both.
 */
package top.symebex.mixin;

import net.minecraft.client.gui.screens.inventory.MerchantScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MerchantScreen.class)
public interface MerchantScreenAccessor {
    @Accessor("shopItem") int getShopItem();
    @Accessor("shopItem") void setShopItem(int shopItem);
    @Accessor("scrollOff") int getScrollOff();
    @Accessor("scrollOff") void setScrollOff(int scrollOff);
}
