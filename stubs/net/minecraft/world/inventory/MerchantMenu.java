// Stand-in for Minecraft's MerchantMenu: only what this project uses.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.npc.ClientSideMerchant;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    private final MerchantContainer tradeContainer;
    private int merchantLevel;
    private boolean showProgressBar;
    private boolean canRestock;

    public MerchantMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new ClientSideMerchant(inventory.player));
    }

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
        this.tradeContainer = new MerchantContainer(trader);
        addSlot(new Slot(tradeContainer, 0, 136, 37));
        addSlot(new Slot(tradeContainer, 1, 162, 37));
        addSlot(new MerchantResultSlot(inventory.player, trader, tradeContainer, 2, 220, 37));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, 108 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 108 + col * 18, 142));
    }

    public void setShowProgressBar(boolean show) {
        this.showProgressBar = show;
    }

    @Override
    public void slotsChanged(net.minecraft.world.Container container) {
        tradeContainer.updateSellItem();
        super.slotsChanged(container);
    }

    public void setSelectionHint(int hint) {
        tradeContainer.setSelectionHint(hint);
    }

    @Override
    public boolean stillValid(Player player) {
        return trader.stillValid(player);
    }

    public int getTraderXp() {
        return trader.getVillagerXp();
    }

    public int getFutureTraderXp() {
        return tradeContainer.getFutureXp();
    }

    public void setXp(int xp) {
        trader.overrideXp(xp);
    }

    public int getTraderLevel() {
        return merchantLevel;
    }

    public void setMerchantLevel(int level) {
        this.merchantLevel = level;
    }

    public void setCanRestock(boolean canRestock) {
        this.canRestock = canRestock;
    }

    public boolean canRestock() {
        return canRestock;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            result = stack.copy();
            if (index == 2) {
                if (!moveItemStackTo(stack, 3, 39, true)) return ItemStack.EMPTY;
                // Minecraft's MerchantMenu also plays the trade sound after a quick move out of
                // the result slot; this stub plays no sound.
                slot.onQuickCraft(stack, result);
            } else if (index != 0 && index != 1) {
                if (index < 30) {
                    if (!moveItemStackTo(stack, 30, 39, false)) return ItemStack.EMPTY;
                } else if (index < 39 && !moveItemStackTo(stack, 3, 30, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!moveItemStackTo(stack, 3, 39, false)) {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
            if (stack.getCount() == result.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, stack);
        }
        return result;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        trader.setTradingPlayer(null);
        if (!trader.isClientSide()) {
            // This stub always places leftover payment items back into the player's inventory,
            // whereas Minecraft drops them on the ground when the player is dead or has
            // disconnected.
            for (int i = 0; i < 2; i++) {
                ItemStack stack = tradeContainer.removeItemNoUpdate(i);
                if (!stack.isEmpty()) player.getInventory().placeItemBackInInventory(stack);
            }
        }
    }

    // Moves items for the chosen offer from the inventory into the payment slots.
    public void tryMoveItems(int selected) {
        if (selected < 0 || selected >= getOffers().size()) return;
        for (int i = 0; i < 2; i++) {
            ItemStack stack = tradeContainer.getItem(i);
            if (!stack.isEmpty()) {
                if (!moveItemStackTo(stack, 3, 39, true)) return;
                tradeContainer.setItem(i, stack);
            }
        }
        if (tradeContainer.getItem(0).isEmpty() && tradeContainer.getItem(1).isEmpty()) {
            MerchantOffer offer = getOffers().get(selected);
            moveFromInventoryToPaymentSlot(0, offer.getCostA());
            moveFromInventoryToPaymentSlot(1, offer.getCostB());
        }
    }

    private void moveFromInventoryToPaymentSlot(int paymentSlot, ItemStack cost) {
        if (cost.isEmpty()) return;
        for (int i = 3; i < 39; i++) {
            ItemStack stack = slots.get(i).getItem();
            if (!stack.isEmpty() && ItemStack.isSameItem(cost, stack)) {
                ItemStack current = tradeContainer.getItem(paymentSlot);
                if (current.isEmpty() || ItemStack.isSameItemSameComponents(stack, current)) {
                    int max = stack.getMaxStackSize();
                    int moved = Math.min(max - current.getCount(), stack.getCount());
                    ItemStack next = stack.copyWithCount(current.getCount() + moved);
                    stack.shrink(moved);
                    tradeContainer.setItem(paymentSlot, next);
                    if (next.getCount() >= max) break;
                }
            }
        }
    }

    public void setOffers(MerchantOffers offers) {
        trader.overrideOffers(offers);
    }

    public MerchantOffers getOffers() {
        return trader.getOffers();
    }

    public boolean showProgressBar() {
        return showProgressBar;
    }
}
