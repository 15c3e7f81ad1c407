/*
 * Adapts the vanilla merchant screen into an offer editor. In edit mode, clicks on the offer list
 * are captured as an index for takeEntryClick instead of moving items. loadOfferToSlots copies the
 * chosen offer into the three trade slots, and syncFromSlots writes the slots back into that offer
 * and runs onChange. Both methods share the syncing flag, so neither can be entered while either
 * one is running.
 */
package top.symebex.villagertrade;

import top.symebex.mixin.MerchantContainerAccessor;
import top.symebex.mixin.MerchantMenuAccessor;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MerchantContainer;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import org.slf4j.LoggerFactory;

/**
 * 编辑模式的 MerchantMenu:
 * - broadcastChanges / sendAllDataToRemote 是 no-op, 不向客户端同步
 * - 覆盖 tryMoveItems: 编辑模式下只记录点击的 entry 索引, 由 takeEntryClick 取出
 * - 忽略 QUICK_MOVE 点击
 */
public class EditableMerchantMenu extends MerchantMenu {

    private final Merchant merchant;
    private final Runnable onChange;
    /**
     * Set while either slot method runs; a nested call into either method returns at once, so
     * filling slots cannot trigger a write-back partway through a load.
     */
    private boolean syncing = false;
    /**
     * -1 means no click is pending.
     */
    public int entryClickIndex = -1;

    public EditableMerchantMenu(int containerId, Inventory playerInventory, Merchant merchant, Runnable onChange) {
        super(containerId, playerInventory, merchant);
        this.merchant = merchant;
        this.onChange = onChange;
    }

    /** 取出记录的条目点击索引并重置 */
    public int takeEntryClick() {
        // Reading the index clears it, so each click is consumed once; a second call returns -1.
        int i = entryClickIndex;
        entryClickIndex = -1;
        return i;
    }

    @Override
    public void broadcastChanges() {
        // no-op
    }

    @Override
    public void sendAllDataToRemote() {
        // no-op
    }

    @Override
    public void tryMoveItems(int index) {
        // Reads the global flag directly, so every EditableMerchantMenu records clicks while edit
        // mode is on.
        if (EditMode.active) {
            entryClickIndex = index;
            return;
        }
        super.tryMoveItems(index);
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.QUICK_MOVE) {
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    // ─── 槽位同步 ────────────────────────────────────────────────────

    /**
     * 从槽位重建 offer, 直接改 offers[entryIndex]。
     * 同时调用 onChange (写入数据存储), 不向客户端推送。
     */
    public void syncFromSlots(int entryIndex) {
        if (syncing)
            return;
        syncing = true;
        try {
            // Slots 0 and 1 are the two costs and slot 2 is the result, the same layout
            // loadOfferToSlots fills.
            MerchantContainer container = ((MerchantMenuAccessor) this).getTradeContainer();
            MerchantOffers offers = merchant.getOffers();
            // A stale index, e.g. 5 after the list shrank to 3 offers, only logs at debug level
            // and leaves offers unchanged; finally still clears syncing.
            if (entryIndex < 0 || entryIndex >= offers.size()) {
                LoggerFactory.getLogger("symebex")
                        .debug("[vt] sync skip idx={} offers={}", entryIndex, offers.size());
                return;
            }
            MerchantOffer old = offers.get(entryIndex);

            // The copies keep the new offer from sharing stacks with the container, which goes on
            // being edited.
            ItemStack costA = container.getItem(0).copy();
            ItemStack costB = container.getItem(1).copy();
            ItemStack result = container.getItem(2).copy();

            // Only max uses, XP and price multiplier carry over from the old offer; the items come
            // from the slots, and an empty second slot becomes no second cost.
            MerchantOffer updated = new MerchantOffer(
                    top.symebex.roles.TradeData.cost(costA),
                    costB.isEmpty() ? java.util.Optional.empty()
                            : java.util.Optional.of(top.symebex.roles.TradeData.cost(costB)),
                    result,
                    old.getMaxUses(),
                    old.getXp(),
                    old.getPriceMultiplier());

            offers.set(entryIndex, updated);
            // onChange may be null here, unlike in EditableMerchant.
            if (onChange != null) {
                onChange.run();
            }
        } finally {
            syncing = false;
        }
    }

    /** 用 index 的条目填充槽位, 并设置选中提示。 */
    public void loadOfferToSlots(int index) {
        if (syncing)
            return;
        syncing = true;
        try {
            MerchantContainer container = ((MerchantMenuAccessor) this).getTradeContainer();
            MerchantOffers offers = merchant.getOffers();
            // An out-of-range index leaves the slots and selection hint as they were.
            if (index < 0 || index >= offers.size())
                return;
            MerchantOffer offer = offers.get(index);
            container.setItem(0, offer.getCostA().copy());
            container.setItem(1, offer.getCostB().copy());
            container.setItem(2, offer.getResult().copy());
            ((MerchantContainerAccessor) container).setSelectionHint(index);
        } finally {
            syncing = false;
        }
    }
}
