/*
 * Merchant screen for editing an NPC's villager trades in place: clicks go to an editable menu,
 * and whenever the three trade slots change, the loaded offer is rewritten from the slots, the
 * trade list is rebuilt from the offers, and the whole list is sent to the server with the role
 * data. lastShopItem tracks which offer is loaded into the slots, apart from the screen's own
 * selected index, and gates every per-trade control. The player's inventory is copied when the
 * screen is built. On close, an integrated server receives the net slot changes, while elsewhere
 * the copy is written back locally.
 */
package top.symebex.client.gui;

import top.symebex.mixin.MerchantMenuAccessor;
import top.symebex.mixin.MerchantScreenAccessor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketNpcRoleSave;

import top.symebex.roles.RoleVillagerTrader;
import top.symebex.roles.TradeData;
import top.symebex.villagertrade.EditMode;
import top.symebex.villagertrade.EditableMerchant;
import top.symebex.villagertrade.EditableMerchantMenu;
import top.symebex.villagertrade.TradeDataStore;
import top.symebex.villagertrade.network.PacketEditInventoryCommit;

public class GuiVillagerTraderEdit extends MerchantScreen {

    private final EntityNPCInterface npc;
    private final RoleVillagerTrader role;
    private final EditableMerchant merchant;
    private final EditableMerchantMenu merchantMenu;
    /**
     * Holds the list from role.getTrades(); syncTradesFromOffers clears and refills this same
     * object rather than assigning a new list.
     */
    private final List<TradeData> trades;

    private Button btnAdd;
    private Button btnDelete;
    private Button btnLimit;
    private Button btnNameOnly;
    private EditBox limitCountBox;
    private EditBox refreshTimeBox;

    /**
     * Index of the offer currently loaded into the trade slots, or -1 for none; render may briefly
     * change the screen's own shopItem, but never this.
     */
    private int lastShopItem = -1;
    /**
     * Flat copy of items, then armor, then offhand; restoreSnapshot and commitInventoryChanges
     * walk it in exactly this order.
     */
    private ItemStack[] invSnapshot;
    /**
     * Set while updateButtons writes the refresh box, so the responder does not parse the
     * whole-second display back: a 2.5 interval shown as "2" would otherwise be stored as 2.0 and
     * saved.
     */
    private boolean settingRefreshBox;

    public GuiVillagerTraderEdit(EntityNPCInterface npc, EditableMerchantMenu menu, net.minecraft.world.entity.player.Inventory inv, Component title, EditableMerchant merchant) {
        super(menu, inv, title);
        this.npc = npc;
        this.role = (RoleVillagerTrader) npc.role;
        this.merchantMenu = menu;
        this.trades = role.getTrades();
        this.merchant = merchant;
        // With no local player the snapshot stays null, and both restoreSnapshot and
        // commitInventoryChanges then do nothing.
        takeSnapshot();
    }

    @Override
    protected void slotClicked(Slot slot, int slotId, int button, ClickType clickType) {
        // all clicks go straight to the editable menu; trade slot edits are written back to the offer
        int id = slot != null ? slot.index : slotId;
        // The trade slots are compared before and after the click, so ordinary inventory moves
        // change nothing in the trade list and send no packet.
        ItemStack[] before = tradeSlotSnapshot();
        merchantMenu.clicked(id, button, clickType, Minecraft.getInstance().player);
        // With no loaded offer, or an index the offer list no longer holds, the click still
        // applies to the menu but nothing is written back.
        if (lastShopItem < 0 || lastShopItem >= merchant.getOffers().size()) return;
        if (tradeSlotsChanged(before)) {
            merchantMenu.syncFromSlots(lastShopItem);
            syncTradesFromOffers();
        }
    }

    private ItemStack[] tradeSlotSnapshot() {
        var c = ((MerchantMenuAccessor) merchantMenu).getTradeContainer();
        // Copies keep the snapshot fixed while the container's own stacks are changed by the
        // click.
        return new ItemStack[]{c.getItem(0).copy(), c.getItem(1).copy(), c.getItem(2).copy()};
    }

    private boolean tradeSlotsChanged(ItemStack[] before) {
        var c = ((MerchantMenuAccessor) merchantMenu).getTradeContainer();
        for (int i = 0; i < 3; i++) {
            // ItemStack.matches also compares counts, so changing only a stack size counts as a
            // change.
            if (!ItemStack.matches(before[i], c.getItem(i))) return true;
        }
        return false;
    }

    private void takeSnapshot() {
        LocalPlayer lp = Minecraft.getInstance().player;
        if (lp == null) return;
        var inv = lp.getInventory();
        invSnapshot = new ItemStack[inv.items.size() + inv.armor.size() + inv.offhand.size()];
        int i = 0;
        for (var s : inv.items) invSnapshot[i++] = s.copy();
        for (var s : inv.armor) invSnapshot[i++] = s.copy();
        for (var s : inv.offhand) invSnapshot[i++] = s.copy();
    }

    /**
     * Restores the player's inventory from the snapshot taken when the screen opened and
     * clears the carried stack.
     */
    private void restoreSnapshot() {
        if (invSnapshot == null) return;
        LocalPlayer lp = Minecraft.getInstance().player;
        if (lp == null) return;
        var inv = lp.getInventory();
        int i = 0;
        // Same order as takeSnapshot, so the section sizes must match those at snapshot time; each
        // stack is copied again so the snapshot stays untouched.
        for (int j = 0; j < inv.items.size(); j++) inv.items.set(j, invSnapshot[i++].copy());
        for (int j = 0; j < inv.armor.size(); j++) inv.armor.set(j, invSnapshot[i++].copy());
        for (int j = 0; j < inv.offhand.size(); j++) inv.offhand.set(j, invSnapshot[i++].copy());
        // The carried stack is discarded, since the snapshot already holds the inventory as it was
        // on opening.
        merchantMenu.setCarried(ItemStack.EMPTY);
    }

    @Override
    protected void init() {
        // EditMode.active stays true until removed() clears it; init runs again on every
        // rebuildWidgets.
        EditMode.active = true;
        super.init();

        // Controls form a 95px column 100px left of the panel: buttons at y offsets 0, 25, 50 and
        // 95, the two boxes side by side at 75.
        int lx = leftPos - 100;
        int ly = topPos + 10;

        btnAdd = addRenderableWidget(PressButton.builder(
            Component.translatable("symebex.villagertrader.add"), b -> onAddTrade()
        ).bounds(lx, ly, 95, 20).build());

        btnDelete = addRenderableWidget(PressButton.builder(
            Component.translatable("symebex.villagertrader.delete"), b -> onDeleteTrade()
        ).bounds(lx, ly + 25, 95, 20).build());

        btnLimit = addRenderableWidget(PressButton.builder(
            Component.translatable("symebex.villagertrader.limit.off"), b -> onToggleLimit()
        ).bounds(lx, ly + 50, 95, 20).build());

        btnNameOnly = addRenderableWidget(PressButton.builder(
            Component.translatable("symebex.trader.nameonly.off"), b -> onToggleNameOnly()
        ).bounds(lx, ly + 95, 95, 20).build());

        limitCountBox = new EditBox(this.font, lx, ly + 75, 40, 16,
            Component.translatable("symebex.villagertrader.limitcount"));
        limitCountBox.setMaxLength(4);
        // Only digits pass, and with four at most Integer.parseInt sees no more than 9999; an
        // empty box is read as 0.
        limitCountBox.setFilter(s -> s.matches("\\d*"));
        limitCountBox.setTooltip(net.minecraft.client.gui.components.Tooltip.create(
            Component.translatable("symebex.villagertrader.limitcount.tooltip")));
        limitCountBox.setResponder(s -> {
            // The responder also runs on programmatic setValue; updateButtons writes the trade's
            // own limitCount, so the value is unchanged, but maybeArmRefresh and saveTrades still
            // run.
            int idx = lastShopItem;
            if (idx < 0 || idx >= trades.size()) return;
            try {
                trades.get(idx).limitCount = Integer.parseInt(s.isEmpty() ? "0" : s);
                maybeArmRefresh(trades.get(idx));
                // Each accepted keystroke sends the full trade list to the server.
                saveTrades();
            } catch (NumberFormatException ignored) {}
        });
        addRenderableWidget(limitCountBox);

        refreshTimeBox = new EditBox(this.font, lx + 50, ly + 75, 45, 16,
            Component.translatable("symebex.villagertrader.refreshsecs"));
        refreshTimeBox.setMaxLength(5);
        refreshTimeBox.setFilter(s -> s.matches("\\d*"));
        refreshTimeBox.setTooltip(net.minecraft.client.gui.components.Tooltip.create(
            Component.translatable("symebex.villagertrader.refreshsecs.tooltip")));
        refreshTimeBox.setResponder(s -> {
            if (settingRefreshBox) return;
            int idx = lastShopItem;
            if (idx < 0 || idx >= trades.size()) return;
            try {
                // Up to five digits, so at most 99999 seconds; the stored value is a float
                // although only whole numbers can be typed.
                trades.get(idx).refreshInterval = Float.parseFloat(s.isEmpty() ? "0" : s);
                maybeArmRefresh(trades.get(idx));
                saveTrades();
            } catch (NumberFormatException ignored) {}
        });
        addRenderableWidget(refreshTimeBox);

        // The builders start with the "off" labels; this sets the real labels and the enabled
        // state for the loaded trade.
        updateButtons();
    }

    @Override
    public void removed() {
        // write back the slots of the selected offer before closing
        if (lastShopItem >= 0 && lastShopItem < merchant.getOffers().size()) {
            // Writes the current slot contents into the loaded offer and trade list before
            // EditMode is cleared and the menu closes.
            merchantMenu.syncFromSlots(lastShopItem);
            syncTradesFromOffers();
        }
        EditMode.active = false;
        super.removed();
        LocalPlayer lp = Minecraft.getInstance().player;
        if (lp == null) return;
        // Only with an integrated server are inventory changes kept and sent; otherwise the local
        // inventory is put back to the copy taken on opening.
        if (Minecraft.getInstance().hasSingleplayerServer()) {
            // keep the edits, but put a cursor-held stack back into the inventory
            // (a full inventory keeps it carried)
            ItemStack carried = merchantMenu.getCarried();
            if (!carried.isEmpty() && lp.getInventory().add(carried)) merchantMenu.setCarried(ItemStack.EMPTY);
            // send the net inventory changes of this editing session
            commitInventoryChanges();
        } else {
            restoreSnapshot();
        }
    }

    /**
     * Emits one entry for each slot whose stack differs from the snapshot, keyed by player
     * inventory index, and sends nothing when no slot changed.
     */
    private void commitInventoryChanges() {
        if (invSnapshot == null) return;
        LocalPlayer lp = Minecraft.getInstance().player;
        if (lp == null) return;
        net.minecraft.world.entity.player.Inventory inv = lp.getInventory();
        java.util.List<PacketEditInventoryCommit.Entry> changes = new java.util.ArrayList<>();
        int i = 0;
        // vanilla player inventory index: 0-8 hotbar, 9-35 main, 36-39 armor, 40 offhand
        int armorBase = inv.items.size();
        // With 36 item slots and 4 armor slots, armorBase is 36 and offhandBase is 40, so armor
        // slot j=1 is sent as index 37.
        int offhandBase = armorBase + inv.armor.size();
        for (int j = 0; j < inv.items.size(); j++, i++) {
            if (!ItemStack.matches(invSnapshot[i], inv.items.get(j))) {
                // The stack is copied so later changes to the live slot do not alter the packet
                // contents.
                changes.add(new PacketEditInventoryCommit.Entry(i, inv.items.get(j).copy()));
            }
        }
        for (int j = 0; j < inv.armor.size(); j++, i++) {
            if (!ItemStack.matches(invSnapshot[i], inv.armor.get(j))) {
                changes.add(new PacketEditInventoryCommit.Entry(armorBase + j, inv.armor.get(j).copy()));
            }
        }
        for (int j = 0; j < inv.offhand.size(); j++, i++) {
            if (!ItemStack.matches(invSnapshot[i], inv.offhand.get(j))) {
                changes.add(new PacketEditInventoryCommit.Entry(offhandBase + j, inv.offhand.get(j).copy()));
            }
        }
        if (!changes.isEmpty()) {
            PacketDistributor.sendToServer(new PacketEditInventoryCommit(changes));
        }
    }

    private void saveTrades() {
        // The trades are stored in the role before role.save serializes it, so the role data
        // reflects this edit.
        role.saveTrades(trades);
        CompoundTag data = role.save(new CompoundTag());
        // the full trade list is sent along with the role data under its own key
        data.put("SymeBexVillagerTrades", TradeDataStore.encodeTrades(npc.level().registryAccess(), trades));
        // Every edit sends the full list rather than a single changed trade.
        Packets.sendServer(new SPacketNpcRoleSave(data));
    }

    // ── sync TradeData ↔ merchantOffers ──────────────────────

    private void syncTradesFromOffers() {
        // Rebuilds the trades by position: limit, use and name-only state is carried over only
        // from the trade at the same index, so callers that remove an offer must remove the
        // matching trade first.
        MerchantOffers offers = merchant.getOffers();
        int oldSize = trades.size();
        List<TradeData> newTrades = new ArrayList<>();
        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer o = offers.get(i);
            // Stacks are copied so trades and offers never share stack objects; trades past the
            // old size keep TradeData's default limit fields.
            TradeData t = new TradeData(o.getCostA().copy(), o.getCostB().copy(),
                    o.getResult().copy(), o.getMaxUses(), o.getXp(), o.getPriceMultiplier());
            // carry limit state from old trade if index matches
            if (i < oldSize) {
                TradeData old = trades.get(i);
                t.limitEnabled = old.limitEnabled;
                t.limitCount = old.limitCount;
                t.refreshInterval = old.refreshInterval;
                t.uses = old.uses;
                t.limitResetAt = old.limitResetAt;
                t.nameOnly = old.nameOnly;
            }
            newTrades.add(t);
        }
        // Refilled in place so the list object held in trades stays the same one.
        trades.clear();
        trades.addAll(newTrades);
        saveTrades();
    }

    private void onAddTrade() {
        // Appended at the end; since its index lies past the old size, the sync gives it default
        // limit state.
        merchant.addOffer(new TradeData().toOffer());
        syncTradesFromOffers();
        // Rebuilding re-creates the controls through init before the new offer is selected and
        // updateButtons refreshes them.
        rebuildWidgets();
        int newIdx = merchant.getOffers().size() - 1;
        ((MerchantScreenAccessor) this).setShopItem(newIdx);
        merchantMenu.loadOfferToSlots(newIdx);
        lastShopItem = newIdx;
        updateButtons();
    }

    private void onDeleteTrade() {
        int idx = lastShopItem;
        if (idx < 0 || idx >= merchant.getOffers().size()) return;
        merchant.removeOffer(idx);
        // Removing offer and trade at the same index keeps the positional carry-over aligned:
        // deleting 1 of [0, 1, 2] moves old trade 2 with its limit state to index 1.
        trades.remove(idx);
        syncTradesFromOffers();
        if (!merchant.getOffers().isEmpty()) {
            // Selects whichever offer now sits at the deleted index, or the last one: deleting
            // index 2 of 3 leaves 2 offers, and min(2, 1) is 1.
            int newIdx = Math.min(idx, merchant.getOffers().size() - 1);
            ((MerchantScreenAccessor) this).setShopItem(newIdx);
            merchantMenu.loadOfferToSlots(newIdx);
            lastShopItem = newIdx;
        } else {
            ((MerchantScreenAccessor) this).setShopItem(-1);
            // With no offers left, nothing is loaded and every per-trade control is disabled.
            lastShopItem = -1;
        }
        rebuildWidgets();
        updateButtons();
    }

    private void onToggleLimit() {
        int idx = lastShopItem;
        if (idx < 0 || idx >= trades.size()) return;
        TradeData t = trades.get(idx);
        t.limitEnabled = !t.limitEnabled;
        // Turning the limit off clears use count and countdown; turning it on can start a
        // countdown at once when the uses already reach the limit.
        if (t.limitEnabled) maybeArmRefresh(t);
        else { t.uses = 0; t.limitResetAt = 0; }
        saveTrades();
        updateButtons();
    }

    // starts the refresh countdown when the limit is already used up and no countdown runs
    private void maybeArmRefresh(TradeData t) {
        // A limitCount of 0 acts as 1; limitResetAt above 0 means a countdown is already running,
        // and it is not restarted.
        if (t.limitEnabled
            && t.uses >= Math.max(1, t.limitCount)
            && t.refreshInterval > 0 && t.limitResetAt <= 0) {
            // For a 2.5 second interval this sets the reset time 2500ms from now.
            t.limitResetAt = System.currentTimeMillis() + (long)(t.refreshInterval * 1000);
        }
    }

    private void onToggleNameOnly() {
        int idx = lastShopItem;
        if (idx < 0 || idx >= trades.size()) return;
        TradeData t = trades.get(idx);
        t.nameOnly = !t.nameOnly;
        saveTrades();
        updateButtons();
    }

    private int getSelectedTradeIndex() {
        // The screen's own selection, which may differ from lastShopItem; only mouseReleased
        // compares the two.
        return ((MerchantScreenAccessor) this).getShopItem();
    }

    private void updateButtons() {
        int idx = lastShopItem;
        // Without a valid loaded trade all per-trade controls are disabled, and the buttons keep
        // their previous labels.
        boolean has = idx >= 0 && idx < trades.size();
        boolean limitOn = has && trades.get(idx).limitEnabled;
        if (btnLimit != null) {
            btnLimit.active = has;
            if (has) btnLimit.setMessage(Component.translatable(
                trades.get(idx).limitEnabled ? "symebex.villagertrader.limit.on" : "symebex.villagertrader.limit.off"));
        }
        if (btnDelete != null) btnDelete.active = has;
        if (btnNameOnly != null) {
            btnNameOnly.active = has;
            if (has) btnNameOnly.setMessage(Component.translatable(
                trades.get(idx).nameOnly ? "symebex.trader.nameonly.on" : "symebex.trader.nameonly.off"));
        }
        if (limitCountBox != null) {
            limitCountBox.setEditable(limitOn);
            limitCountBox.setVisible(limitOn);
            if (limitOn) limitCountBox.setValue(String.valueOf(trades.get(idx).limitCount));
        }
        if (refreshTimeBox != null) {
            refreshTimeBox.setEditable(limitOn);
            refreshTimeBox.setVisible(limitOn);
            if (limitOn) {
                settingRefreshBox = true;
                // Shown truncated to whole seconds, e.g. 2.5 appears as "2".
                refreshTimeBox.setValue(String.valueOf((int) trades.get(idx).refreshInterval));
                settingRefreshBox = false;
            }
        }
    }

    // ── mouse events ─────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean result = super.mouseClicked(mouseX, mouseY, button);
        // An offer is loaded only when takeEntryClick returns an index inside the offer list; any
        // other value leaves the loaded offer as it is.
        int clicked = merchantMenu.takeEntryClick();
        if (clicked >= 0 && clicked < merchant.getOffers().size()) {
            merchantMenu.loadOfferToSlots(clicked);
            lastShopItem = clicked;
            updateButtons();
        }
        return result;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        boolean result = super.mouseReleased(mouseX, mouseY, button);
        int curIdx = getSelectedTradeIndex();
        // Writes back only while the screen's selection still matches the loaded offer, so slot
        // contents never land in a different offer.
        if (lastShopItem >= 0 && curIdx == lastShopItem && curIdx < merchant.getOffers().size()) {
            merchantMenu.syncFromSlots(lastShopItem);
            syncTradesFromOffers();
        }
        return result;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        boolean r = super.mouseScrolled(mouseX, mouseY, scrollX, delta);
        // The vanilla scroll is re-clamped to the editable offer list, which can grow or shrink.
        clampScrollOff();
        return r;
    }

    /**
     * Keeps scrollOff within the range of the current offer list (7 entries visible).
     */
    private void clampScrollOff() {
        MerchantScreenAccessor acc = (MerchantScreenAccessor) this;
        // Seven rows are visible: 10 offers give a maximum offset of 3, while 5 offers give 0.
        int max = Math.max(0, merchant.getOffers().size() - 7);
        int so  = acc.getScrollOff();
        if (so < 0 || so > max) acc.setScrollOff(Math.max(0, Math.min(so, max)));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // keep the selected index in range for super.render; with no selection, use 0
        // during super.render and set it back to -1 afterwards
        clampScrollOff();
        int offerCount = merchant.getOffers().size();
        int idx = getSelectedTradeIndex();
        // A selection left out of range, e.g. after a deletion, falls back to the first offer or
        // to none.
        if (idx >= offerCount) {
            ((MerchantScreenAccessor) this).setShopItem(offerCount > 0 ? 0 : -1);
        }
        boolean restoreNoSelection = false;
        if (idx < 0 && offerCount > 0) {
            ((MerchantScreenAccessor) this).setShopItem(0);
            restoreNoSelection = true;
        }
        super.render(graphics, mouseX, mouseY, partialTicks);
        // Puts back the no-selection state that was replaced only for super.render.
        if (restoreNoSelection) ((MerchantScreenAccessor) this).setShopItem(-1);

        int lx = leftPos - 100;
        int ly = topPos + 127;
        // The hint appears when trades exist but none is loaded; with no trades nothing is drawn.
        if ((lastShopItem < 0 || lastShopItem >= trades.size()) && !trades.isEmpty()) {
            graphics.drawString(font, I18n.get("symebex.villagertrader.selecthint"),
                lx, ly, 0x808080, false);
            return;
        }
        if (lastShopItem < 0 || lastShopItem >= trades.size()) return;
        TradeData t = trades.get(lastShopItem);
        // Status appears only once the uses reach the limit, using the same at-least-one threshold
        // as maybeArmRefresh.
        if (t.limitEnabled && t.uses >= Math.max(1, t.limitCount)) {
            if (t.limitResetAt > 0) {
                long remainMs = t.limitResetAt - System.currentTimeMillis();
                if (remainMs > 0) {
                    // Rounds up: 1500ms left shows 2 seconds, and 1ms shows 1.
                    long secs = (remainMs + 999) / 1000;
                    graphics.drawString(font,
                        I18n.get("symebex.villagertrader.refreshin", secs),
                        lx, ly, 0xFF5555, false);
                } else {
                    // Once the reset time has passed, the ready text shows for as long as
                    // limitResetAt stays set.
                    graphics.drawString(font,
                        I18n.get("symebex.villagertrader.refreshready"),
                        lx, ly, 0x55FF55, false);
                }
            }
        }
    }

}
