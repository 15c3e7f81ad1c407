package top.symebex.roles;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * One villager-trader trade: two inputs, the output, the vanilla offer values, and the trader's own
 * use limit (limitCount uses, then closed until limitResetAt, refreshInterval seconds after the
 * last use) and name-only flag.
 */
public class TradeData {
    public ItemStack inputA = ItemStack.EMPTY;
    public ItemStack inputB = ItemStack.EMPTY;
    public ItemStack output = ItemStack.EMPTY;
    // The trader's own limit does the limiting, so the vanilla one never runs out.
    public int maxUses = Integer.MAX_VALUE;
    public int xp;
    public float priceMult;
    public boolean limitEnabled;
    public int limitCount;
    public float refreshInterval;
    public int uses;
    public long limitResetAt;
    public boolean nameOnly;

    public TradeData() {
    }

    public TradeData(ItemStack inputA, ItemStack inputB, ItemStack output, int maxUses, int xp, float priceMult) {
        this.inputA = inputA;
        this.inputB = inputB;
        this.output = output;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMult = priceMult;
    }

    public static ItemCost cost(ItemStack stack) {
        return new ItemCost(stack.getItem(), stack.getCount());
    }

    /** The offer a merchant screen shows; an empty second input asks for nothing. */
    public MerchantOffer toOffer() {
        return new MerchantOffer(cost(inputA), inputB.isEmpty() ? Optional.empty() : Optional.of(cost(inputB)),
                output.copy(), uses, maxUses, xp, priceMult);
    }

    /** True while the limit is on and used up. */
    public boolean limitReached() {
        return limitEnabled && uses >= Math.max(1, limitCount);
    }

    public CompoundTag save(HolderLookup.Provider provider, CompoundTag tag) {
        tag.put("InputA", inputA.saveOptional(provider));
        tag.put("InputB", inputB.saveOptional(provider));
        tag.put("Output", output.saveOptional(provider));
        tag.putInt("MaxUses", maxUses);
        tag.putInt("Xp", xp);
        tag.putFloat("PriceMult", priceMult);
        tag.putBoolean("LimitEnabled", limitEnabled);
        tag.putInt("LimitCount", limitCount);
        tag.putFloat("RefreshInterval", refreshInterval);
        tag.putInt("Uses", uses);
        tag.putLong("LimitResetAt", limitResetAt);
        tag.putBoolean("NameOnly", nameOnly);
        return tag;
    }

    public static TradeData load(HolderLookup.Provider provider, CompoundTag tag) {
        TradeData trade = new TradeData(ItemStack.parseOptional(provider, tag.getCompound("InputA")),
                ItemStack.parseOptional(provider, tag.getCompound("InputB")),
                ItemStack.parseOptional(provider, tag.getCompound("Output")),
                tag.getInt("MaxUses"), tag.getInt("Xp"), tag.getFloat("PriceMult"));
        trade.limitEnabled = tag.getBoolean("LimitEnabled");
        trade.limitCount = tag.getInt("LimitCount");
        trade.refreshInterval = tag.getFloat("RefreshInterval");
        trade.uses = tag.getInt("Uses");
        trade.limitResetAt = tag.getLong("LimitResetAt");
        trade.nameOnly = tag.getBoolean("NameOnly");
        return trade;
    }
}
