// Stand-in for Minecraft's ItemCost: only what this project uses.
package net.minecraft.world.item.trading;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

// What a trade asks for: an item and a count (component conditions are not modelled).
public record ItemCost(Holder<Item> item, int count, ItemStack itemStack) {
    public ItemCost(ItemLike item) {
        this(item, 1);
    }

    public ItemCost(ItemLike item, int count) {
        this(item.asItem().builtInRegistryHolder(), count);
    }

    public ItemCost(Holder<Item> item, int count) {
        this(item, count, new ItemStack(item.value(), count));
    }

    public boolean test(ItemStack stack) {
        return stack.is(item.value());
    }
}
