// Stand-in for Minecraft's ShapedRecipe: only what this project uses.
package net.minecraft.world.item.crafting;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    final ShapedRecipePattern pattern;
    final ItemStack result;
    final String group;
    final CraftingBookCategory category;
    final boolean showNotification;

    public ShapedRecipe(String group, CraftingBookCategory category, ShapedRecipePattern pattern, ItemStack result, boolean showNotification) {
        this.group = group;
        this.category = category;
        this.pattern = pattern;
        this.result = result;
        this.showNotification = showNotification;
    }

    public ShapedRecipe(String group, CraftingBookCategory category, ShapedRecipePattern pattern, ItemStack result) {
        this(group, category, pattern, result, true);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return pattern.ingredients();
    }

    @Override
    public boolean showNotification() {
        return showNotification;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width >= pattern.width() && height >= pattern.height();
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return pattern.matches(input);
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return getResultItem(registries).copy();
    }

    public int getWidth() {
        return pattern.width();
    }

    public int getHeight() {
        return pattern.height();
    }

    @Override
    public boolean isIncomplete() {
        NonNullList<Ingredient> ingredients = getIngredients();
        if (ingredients.isEmpty()) return true;
        for (Ingredient ingredient : ingredients) {
            // In this stub an ingredient is empty exactly when it lists no items, so this test
            // never holds and only an empty ingredient list counts as incomplete. Minecraft's
            // version also flags an ingredient whose tag resolves to no items.
            if (!ingredient.isEmpty() && ingredient.getItems().length == 0) return true;
        }
        return false;
    }

    // Stored as group, width, height, the ingredient grid row by row, and the result.
    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        /**
         * Minecraft's codec reads a character key with pattern rows, plus category and
         * show_notification. This one reads neither of those two fields and decodes every recipe
         * as MISC with the notification on. Nothing checks that ingredients holds width × height
         * entries, so a shorter list can make ShapedRecipePattern throw IndexOutOfBoundsException.
         */
        public static final MapCodec<ShapedRecipe> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(r -> r.group),
                Codec.INT.fieldOf("width").forGetter(r -> r.pattern.width()),
                Codec.INT.fieldOf("height").forGetter(r -> r.pattern.height()),
                Ingredient.CODEC.listOf().fieldOf("ingredients").forGetter(r -> r.pattern.ingredients()),
                ItemStack.CODEC.fieldOf("result").forGetter(r -> r.result)
        ).apply(inst, (group, width, height, ingredients, result) -> new ShapedRecipe(group, CraftingBookCategory.MISC,
                new ShapedRecipePattern(width, height, toList(ingredients), Optional.empty()), result)));
        public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, recipe) -> {
                    buf.writeUtf(recipe.group);
                    buf.writeEnum(recipe.category);
                    buf.writeVarInt(recipe.pattern.width());
                    buf.writeVarInt(recipe.pattern.height());
                    for (Ingredient ingredient : recipe.pattern.ingredients()) Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
                    ItemStack.STREAM_CODEC.encode(buf, recipe.result);
                    buf.writeBoolean(recipe.showNotification);
                },
                buf -> {
                    String group = buf.readUtf();
                    CraftingBookCategory category = buf.readEnum(CraftingBookCategory.class);
                    int width = buf.readVarInt();
                    int height = buf.readVarInt();
                    NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
                    for (int i = 0; i < ingredients.size(); i++) ingredients.set(i, Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
                    ItemStack result = ItemStack.STREAM_CODEC.decode(buf);
                    boolean notify = buf.readBoolean();
                    return new ShapedRecipe(group, category, new ShapedRecipePattern(width, height, ingredients, Optional.empty()), result, notify);
                });

        private static NonNullList<Ingredient> toList(java.util.List<Ingredient> list) {
            NonNullList<Ingredient> out = NonNullList.withSize(list.size(), Ingredient.EMPTY);
            for (int i = 0; i < list.size(); i++) out.set(i, list.get(i));
            return out;
        }

        @Override
        public MapCodec<ShapedRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
