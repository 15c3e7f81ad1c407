// Stand-in for Minecraft's Ingredient: only what this project uses.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

// Matches any stack whose item is one of the listed stacks' items (components are not compared).
public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(new ItemStack[0]);
    /**
     * This is a plain list of item stacks, with no tag entries and no single-object form.
     * Minecraft's codec takes an item or tag entry, or a list of them.
     */
    public static final Codec<Ingredient> CODEC = ItemStack.OPTIONAL_CODEC.listOf().xmap(
            list -> of(list.stream()), ingredient -> Arrays.asList(ingredient.getItems()));
    /**
     * An empty list decodes to EMPTY here, whereas Minecraft's non-empty codec rejects it.
     */
    public static final Codec<Ingredient> CODEC_NONEMPTY = CODEC;
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                ItemStack[] items = ingredient.getItems();
                buf.writeVarInt(items.length);
                for (ItemStack stack : items) ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack);
            },
            buf -> {
                int n = buf.readVarInt();
                ItemStack[] items = new ItemStack[n];
                for (int i = 0; i < n; i++) items[i] = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                return of(items);
            });
    private final ItemStack[] items;

    protected Ingredient(ItemStack[] items) {
        this.items = items;
    }

    public static Ingredient of() {
        return EMPTY;
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new));
    }

    public static Ingredient of(ItemStack... stacks) {
        return of(Arrays.stream(stacks));
    }

    public static Ingredient of(Stream<ItemStack> stacks) {
        ItemStack[] items = stacks.filter(stack -> !stack.isEmpty()).toArray(ItemStack[]::new);
        return items.length == 0 ? EMPTY : new Ingredient(items);
    }

    public ItemStack[] getItems() {
        return items;
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        for (ItemStack item : items) {
            if (item.is(stack.getItem())) return true;
        }
        return false;
    }

    public boolean isEmpty() {
        return items.length == 0;
    }

    public boolean isSimple() {
        return true;
    }

    public List<ItemStack> toList() {
        return List.of(items);
    }

    public static NonNullList<Ingredient> listOf(Ingredient... ingredients) {
        return NonNullList.of(EMPTY, ingredients);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Ingredient other) || other.items.length != items.length) return false;
        for (int i = 0; i < items.length; i++) {
            if (!ItemStack.isSameItem(items[i], other.items[i])) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 1;
        for (ItemStack stack : items) h = 31 * h + stack.getItem().hashCode();
        return h;
    }
}
