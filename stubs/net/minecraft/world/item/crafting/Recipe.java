// Stand-in for Minecraft's Recipe: only what this project uses.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    // The serializer's id, then the recipe in that serializer's own form.
    @SuppressWarnings({"unchecked", "rawtypes"})
    StreamCodec<RegistryFriendlyByteBuf, Recipe<?>> STREAM_CODEC = StreamCodec.of(
            (buf, recipe) -> {
                RecipeSerializer serializer = recipe.getSerializer();
                // This sends the serializer's full resource location, where Minecraft's codec
                // sends the serializer's numeric registry id, so the bytes differ from the game's.
                buf.writeResourceLocation(BuiltInRegistries.RECIPE_SERIALIZER.getKey(serializer));
                serializer.streamCodec().encode(buf, recipe);
            },
            buf -> {
                ResourceLocation id = buf.readResourceLocation();
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(id);
                if (serializer == null) throw new IllegalArgumentException("Unknown recipe serializer " + id);
                return (Recipe<?>) serializer.streamCodec().decode(buf);
            });

    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    boolean canCraftInDimensions(int width, int height);

    ItemStack getResultItem(HolderLookup.Provider registries);

    default NonNullList<ItemStack> getRemainingItems(T input) {
        NonNullList<ItemStack> remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < remaining.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.getItem().hasCraftingRemainingItem()) remaining.set(i, new ItemStack(stack.getItem().getCraftingRemainingItem()));
        }
        return remaining;
    }

    default NonNullList<Ingredient> getIngredients() {
        return NonNullList.create();
    }

    default boolean isSpecial() {
        return false;
    }

    default boolean showNotification() {
        return true;
    }

    default String getGroup() {
        return "";
    }

    default ItemStack getToastSymbol() {
        return new ItemStack(Items.CRAFTING_TABLE);
    }

    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();

    default boolean isIncomplete() {
        NonNullList<Ingredient> ingredients = getIngredients();
        if (ingredients.isEmpty()) return true;
        for (Ingredient ingredient : ingredients) {
            if (ingredient.getItems().length == 0) return true;
        }
        return false;
    }
}
