// Stand-in for Minecraft's MerchantContainer: only what this project uses.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

// Two payment slots and the result of the offer they satisfy.
public class MerchantContainer implements Container {
    private final Merchant merchant;
    private final NonNullList<ItemStack> itemStacks = NonNullList.withSize(3, ItemStack.EMPTY);
    private MerchantOffer activeOffer;
    private int selectionHint;
    private int futureXp;

    public MerchantContainer(Merchant merchant) {
        this.merchant = merchant;
    }

    @Override
    public int getContainerSize() {
        return itemStacks.size();
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : itemStacks) {
            if (!stack.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return itemStacks.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = itemStacks.get(slot);
        if (slot == 2 && !stack.isEmpty()) return ContainerHelper.removeItem(itemStacks, slot, stack.getCount());
        ItemStack taken = ContainerHelper.removeItem(itemStacks, slot, amount);
        if (!taken.isEmpty() && isPaymentSlot(slot)) updateSellItem();
        return taken;
    }

    private boolean isPaymentSlot(int slot) {
        return slot == 0 || slot == 1;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(itemStacks, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        itemStacks.set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        if (isPaymentSlot(slot)) updateSellItem();
    }

    @Override
    public boolean stillValid(Player player) {
        return merchant.getTradingPlayer() == player;
    }

    @Override
    public void setChanged() {
        updateSellItem();
    }

    public void updateSellItem() {
        activeOffer = null;
        ItemStack a;
        ItemStack b;
        if (itemStacks.get(0).isEmpty()) {
            a = itemStacks.get(1);
            b = ItemStack.EMPTY;
        } else {
            a = itemStacks.get(0);
            b = itemStacks.get(1);
        }
        if (a.isEmpty()) {
            setItem(2, ItemStack.EMPTY);
            futureXp = 0;
            return;
        }
        MerchantOffers offers = merchant.getOffers();
        // Only the order a, b is tried here. Minecraft's MerchantContainer also retries the lookup
        // with the two payments swapped. So in this stub, payments placed in reversed slots find
        // no offer and leave the result slot empty.
        MerchantOffer offer = findOffer(offers, a, b);
        if (offer == null || offer.isOutOfStock()) {
            itemStacks.set(2, ItemStack.EMPTY);
            futureXp = 0;
        } else {
            activeOffer = offer;
            itemStacks.set(2, offer.assemble());
            futureXp = offer.getXp();
        }
        merchant.notifyTradeUpdated(getItem(2));
    }

    private MerchantOffer findOffer(MerchantOffers offers, ItemStack a, ItemStack b) {
        if (selectionHint >= 0 && selectionHint < offers.size()) {
            MerchantOffer hinted = offers.get(selectionHint);
            if (hinted.satisfiedBy(a, b)) return hinted;
        }
        for (MerchantOffer offer : offers) {
            if (offer.satisfiedBy(a, b)) return offer;
        }
        return null;
    }

    public MerchantOffer getActiveOffer() {
        return activeOffer;
    }

    public void setSelectionHint(int hint) {
        this.selectionHint = hint;
        updateSellItem();
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < itemStacks.size(); i++) itemStacks.set(i, ItemStack.EMPTY);
    }

    public int getFutureXp() {
        return futureXp;
    }
}
