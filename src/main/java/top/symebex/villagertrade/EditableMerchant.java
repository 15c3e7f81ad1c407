/*
 * Serves as a villager-style Merchant backed by a caller-supplied offer list rather than an
 * entity. The list is held by reference, so getOffers exposes the same object that the add, remove
 * and update methods change. Each change that actually happens runs onChange. Trade notifications,
 * XP and offer overrides are ignored.
 */
package top.symebex.villagertrade;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class EditableMerchant implements Merchant {

    private final MerchantOffers offers;
    private final Runnable onChange;
    @Nullable
    private Player tradingPlayer;

    /**
     * onChange must not be null; every mutator calls it without a check.
     */
    public EditableMerchant(MerchantOffers offers, Runnable onChange) {
        this.offers = offers;
        this.onChange = onChange;
    }

    @Override
    public MerchantOffers getOffers() {
        return offers;
    }

    public MerchantOffer addOffer(MerchantOffer offer) {
        offers.add(offer);
        onChange.run();
        return offer;
    }

    /**
     * An out-of-range index is ignored and onChange is not run; e.g. removeOffer(3) on a
     * three-offer list does nothing.
     */
    public void removeOffer(int index) {
        if (index >= 0 && index < offers.size()) {
            offers.remove(index);
            onChange.run();
        }
    }

    public void updateOffer(int index, MerchantOffer offer) {
        if (index >= 0 && index < offers.size()) {
            offers.set(index, offer);
            onChange.run();
        }
    }

    public void setTradingPlayer(@Nullable Player player) {
        tradingPlayer = player;
    }

    @Nullable
    @Override
    public Player getTradingPlayer() {
        return tradingPlayer;
    }

    /**
     * Left empty, so incoming offer lists never replace the held one.
     */
    @Override
    public void overrideOffers(MerchantOffers mo) {
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
    }

    @Override
    public void notifyTradeUpdated(ItemStack item) {
    }

    /**
     * XP is fixed at 0 and showProgressBar returns false, so no level bar is drawn.
     */
    @Override
    public int getVillagerXp() {
        return 0;
    }

    @Override
    public void overrideXp(int xp) {
    }

    @Override
    public boolean showProgressBar() {
        return false;
    }

    @Override
    public SoundEvent getNotifyTradeSound() {
        return SoundEvents.VILLAGER_YES;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }
}
