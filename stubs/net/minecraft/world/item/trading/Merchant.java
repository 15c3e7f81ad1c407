// Stand-in for Minecraft's Merchant: only what this project uses.
package net.minecraft.world.item.trading;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Merchant {
    void setTradingPlayer(Player player);

    Player getTradingPlayer();

    MerchantOffers getOffers();

    void overrideOffers(MerchantOffers offers);

    void notifyTrade(MerchantOffer offer);

    void notifyTradeUpdated(ItemStack stack);

    int getVillagerXp();

    void overrideXp(int xp);

    boolean showProgressBar();

    SoundEvent getNotifyTradeSound();

    default boolean canRestock() {
        return false;
    }

    boolean isClientSide();

    default boolean stillValid(Player player) {
        return getTradingPlayer() == player;
    }
}
