// Stand-in for Minecraft's MerchantResultSlot: only what this project uses.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantResultSlot extends Slot {
    private final MerchantContainer slots;
    private final Player player;
    private int removeCount;
    private final Merchant merchant;

    public MerchantResultSlot(Player player, Merchant merchant, MerchantContainer slots, int slot, int x, int y) {
        super(slots, slot, x, y);
        this.player = player;
        this.merchant = merchant;
        this.slots = slots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public ItemStack remove(int amount) {
        if (hasItem()) removeCount += Math.min(amount, getItem().getCount());
        return super.remove(amount);
    }

    @Override
    protected void onQuickCraft(ItemStack stack, int amount) {
        removeCount += amount;
        checkTakeAchievements(stack);
    }

    @Override
    protected void checkTakeAchievements(ItemStack stack) {
        stack.onCraftedBy(player.level(), player, removeCount);
        removeCount = 0;
    }

    // Pays for the active offer out of the two payment slots.
    @Override
    public void onTake(Player player, ItemStack stack) {
        checkTakeAchievements(stack);
        MerchantOffer offer = slots.getActiveOffer();
        if (offer != null) {
            ItemStack a = slots.getItem(0);
            ItemStack b = slots.getItem(1);
            if (offer.take(a, b) || offer.take(b, a)) {
                // Minecraft also awards the player the traded-with-villager statistic at this
                // point; this stub records no statistic.
                merchant.notifyTrade(offer);
                merchant.overrideXp(merchant.getVillagerXp() + offer.getXp());
            }
            slots.setItem(0, a);
            slots.setItem(1, b);
        }
    }
}
