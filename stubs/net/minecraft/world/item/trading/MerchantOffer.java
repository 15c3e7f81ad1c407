// Stand-in for Minecraft's MerchantOffer: only what this project uses.
package net.minecraft.world.item.trading;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    public static final StreamCodec<RegistryFriendlyByteBuf, MerchantOffer> STREAM_CODEC = StreamCodec.of(
            (buf, offer) -> {
                // The game writes the first cost as item and count, which an empty cost passes.
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, offer.baseCostA.itemStack());
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, offer.getCostB());
                ItemStack.STREAM_CODEC.encode(buf, offer.result);
                buf.writeBoolean(offer.isOutOfStock());
                buf.writeInt(offer.uses);
                buf.writeInt(offer.maxUses);
                buf.writeInt(offer.xp);
                buf.writeInt(offer.specialPriceDiff);
                buf.writeFloat(offer.priceMultiplier);
                buf.writeInt(offer.demand);
            },
            buf -> {
                ItemStack a = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                ItemStack b = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                ItemStack result = ItemStack.STREAM_CODEC.decode(buf);
                boolean outOfStock = buf.readBoolean();
                MerchantOffer offer = new MerchantOffer(new ItemCost(a.getItem(), a.getCount()),
                        b.isEmpty() ? Optional.empty() : Optional.of(new ItemCost(b.getItem(), b.getCount())),
                        result, buf.readInt(), buf.readInt(), buf.readInt(), 0.0F, 0);
                offer.specialPriceDiff = buf.readInt();
                offer.priceMultiplier = buf.readFloat();
                offer.demand = buf.readInt();
                if (outOfStock) offer.setToOutOfStock();
                return offer;
            });
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private boolean rewardExp = true;
    private int specialPriceDiff;
    private int demand;
    private float priceMultiplier;
    private final int xp;

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses, int xp,
                         float priceMultiplier, int demand) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
        this.demand = demand;
    }

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, Optional.empty(), result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, costB, result, 0, maxUses, xp, priceMultiplier, 0);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, costB, result, uses, maxUses, xp, priceMultiplier, 0);
    }

    public ItemStack getBaseCostA() {
        return baseCostA.itemStack();
    }

    public ItemStack getCostA() {
        // Minecraft returns an empty stack when the base cost count is zero or less, but this stub
        // skips that check, so the clamp below turns such a cost into one item.
        ItemStack base = baseCostA.itemStack();
        int count = base.getCount();
        int extra = Math.max(0, (int) Math.floor(count * demand * priceMultiplier));
        return base.copyWithCount(Math.max(1, Math.min(count + extra + specialPriceDiff, base.getMaxStackSize())));
    }

    public ItemStack getCostB() {
        return costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY);
    }

    public ItemCost getItemCostA() {
        return baseCostA;
    }

    public Optional<ItemCost> getItemCostB() {
        return costB;
    }

    public ItemStack getResult() {
        return result;
    }

    public void updateDemand() {
        demand = demand + uses - (maxUses - uses);
    }

    public ItemStack assemble() {
        return result.copy();
    }

    public int getUses() {
        return uses;
    }

    public void resetUses() {
        uses = 0;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public void increaseUses() {
        uses++;
    }

    public int getDemand() {
        return demand;
    }

    public void addToSpecialPriceDiff(int diff) {
        specialPriceDiff += diff;
    }

    public void resetSpecialPriceDiff() {
        specialPriceDiff = 0;
    }

    public int getSpecialPriceDiff() {
        return specialPriceDiff;
    }

    public void setSpecialPriceDiff(int diff) {
        specialPriceDiff = diff;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public int getXp() {
        return xp;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    public void setToOutOfStock() {
        uses = maxUses;
    }

    public boolean needsRestock() {
        return uses > 0;
    }

    public boolean shouldRewardExp() {
        return rewardExp;
    }

    public boolean satisfiedBy(ItemStack a, ItemStack b) {
        if (!baseCostA.test(a) || a.getCount() < getCostA().getCount()) return false;
        if (costB.isEmpty()) return b.isEmpty();
        return costB.get().test(b) && b.getCount() >= costB.get().count();
    }

    public boolean take(ItemStack a, ItemStack b) {
        if (!satisfiedBy(a, b)) return false;
        a.shrink(getCostA().getCount());
        if (!getCostB().isEmpty()) b.shrink(getCostB().getCount());
        return true;
    }

    public MerchantOffer copy() {
        MerchantOffer copy = new MerchantOffer(baseCostA, costB, result.copy(), uses, maxUses, xp, priceMultiplier, demand);
        copy.specialPriceDiff = specialPriceDiff;
        copy.rewardExp = rewardExp;
        return copy;
    }
}
