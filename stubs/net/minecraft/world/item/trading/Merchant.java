// Stand-in for Minecraft's Merchant: only what this project uses.
package net.minecraft.world.item.trading;

import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.MerchantMenu;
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

    // Opens a merchant menu on this merchant and sends the player its offers.
    default void openTradingScreen(Player player, Component name, int level) {
        OptionalInt id = player.openMenu(new SimpleMenuProvider((containerId, inventory, p) -> new MerchantMenu(containerId, inventory, this), name));
        if (id.isPresent() && !getOffers().isEmpty()) {
            player.sendMerchantOffers(id.getAsInt(), getOffers(), level, getVillagerXp(), showProgressBar(), canRestock());
        }
    }
}
