package top.symebex.roles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.RoleInterface;

import top.symebex.villagertrade.TradeDataStore;

/**
 * Role 8: the NPC trades like a villager. Its trades live in TradeDataStore under the id the role
 * saves; the server's role data also carries them for the client's cache, and the editor sends the
 * whole list under SymeBexVillagerTrades.
 */
public class RoleVillagerTrader extends RoleInterface implements Merchant {
    public static final String ID_KEY = "SymeBexTradeId";
    public static final String TRADES_KEY = "SymeBexVillagerTrades";
    // The server's trades as the client receives them: a client in another process cannot read
    // the server's store.
    public static final String CLIENT_TRADES_KEY = "SymeBexClientTrades";

    private final List<TradeData> trades = new ArrayList<>();
    private int tradeId;
    private MerchantOffers offers;
    // The trade behind each offer, by offer index.
    private final List<TradeData> offered = new ArrayList<>();
    private Player tradingPlayer;

    public RoleVillagerTrader(EntityNPCInterface npc) {
        super(npc, 8);
    }

    /** The live list the editor changes in place. */
    public List<TradeData> getTrades() {
        return trades;
    }

    /** Takes the list and, on the server, stores it under the role's id (taking one if it has none). */
    public void saveTrades(List<TradeData> list) {
        if (list != trades) {
            trades.clear();
            trades.addAll(list);
        }
        offers = null;
        if (npc.isClientSide()) return;
        if (tradeId <= 0) tradeId = TradeDataStore.nextId();
        TradeDataStore.save(npc.registryAccess(), tradeId, trades);
    }

    @Override
    public CompoundTag save(CompoundTag compound) {
        compound.putInt(ID_KEY, tradeId);
        if (tradeId > 0 && !npc.isClientSide()) compound.put(CLIENT_TRADES_KEY, TradeDataStore.encodeTrades(npc.registryAccess(), trades));
        return compound;
    }

    @Override
    public void load(CompoundTag compound) {
        tradeId = compound.getInt(ID_KEY);
        HolderLookup.Provider provider = npc.registryAccess();
        if (compound.contains(TRADES_KEY)) {
            // The editor's list replaces the stored one.
            saveTrades(TradeDataStore.parseTrades(provider, compound.getCompound(TRADES_KEY)));
            return;
        }
        if (tradeId > 0 && !npc.isClientSide()) TradeDataStore.reserve(tradeId);
        if (npc.isClientSide() && compound.contains(CLIENT_TRADES_KEY)) TradeDataStore.updateClientCache(tradeId, compound.getCompound(CLIENT_TRADES_KEY));
        trades.clear();
        trades.addAll(tradeId <= 0 ? List.of() : npc.isClientSide()
                ? TradeDataStore.loadClient(provider, tradeId) : TradeDataStore.load(provider, tradeId));
        offers = null;
    }

    @Override
    public void interact(Player player) {
        setTradingPlayer(player);
        openTradingScreen(player, npc.getName(), 1);
    }

    @Override
    public void setTradingPlayer(Player player) {
        tradingPlayer = player;
    }

    @Override
    public Player getTradingPlayer() {
        return tradingPlayer;
    }

    /**
     * One offer a trade with a result, in list order; a used-up limit shows as out of stock until
     * its refresh time.
     */
    @Override
    public MerchantOffers getOffers() {
        long now = System.currentTimeMillis();
        for (TradeData trade : trades) {
            if (trade.limitResetAt > 0 && now >= trade.limitResetAt) {
                trade.uses = 0;
                trade.limitResetAt = 0;
                offers = null;
            }
        }
        if (offers == null) {
            offers = new MerchantOffers();
            offered.clear();
            for (TradeData trade : trades) {
                // The game's offers payload cannot carry an offer without a result.
                if (trade.output.isEmpty()) continue;
                MerchantOffer offer = trade.toOffer();
                if (trade.limitReached()) offer.setToOutOfStock();
                offers.add(offer);
                offered.add(trade);
            }
        }
        return offers;
    }

    @Override
    public void overrideOffers(MerchantOffers offers) {
    }

    /** Counts the use against the trade's limit and starts its refresh countdown once it is used up. */
    @Override
    public void notifyTrade(MerchantOffer offer) {
        int index = offers == null ? -1 : offers.indexOf(offer);
        if (index < 0) return;
        TradeData trade = offered.get(index);
        trade.uses++;
        if (trade.limitReached() && trade.refreshInterval > 0 && trade.limitResetAt <= 0)
            trade.limitResetAt = System.currentTimeMillis() + (long) (trade.refreshInterval * 1000);
        saveTrades(trades);
    }

    @Override
    public void notifyTradeUpdated(ItemStack stack) {
    }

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
        return npc.isClientSide();
    }
}
