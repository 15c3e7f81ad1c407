package bin.cnpcplus.smelting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

import noppes.npcs.controllers.data.Availability;

import top.symebex.craftingview.RecipeAvailability;

/** Turns a stored recipe into the furnace recipes it allows. */
public final class SmeltingRecipeParser {
    /** Recipe id prefixes by furnace type; QuestCraft.furnaceRecipe reads the same ids back. */
    static final String[] PREFIXES = {"smelting/", "blasting/", "smoking/"};

    private SmeltingRecipeParser() {}

    public static ResourceLocation id(int type, int recipeId) {
        return ResourceLocation.fromNamespaceAndPath("symebex", PREFIXES[type] + recipeId);
    }

    /**
     * symebex:smelting/<id> always, symebex:blasting/<id> and symebex:smoking/<id> only where the
     * recipe allows them. A recipe without input or output gives none.
     */
    public static List<RecipeHolder<CustomRecipe>> parse(SmeltingRecipeData data) {
        List<RecipeHolder<CustomRecipe>> recipes = new ArrayList<>();
        if (data == null || data.input.isEmpty() || data.output.isEmpty()) return recipes;
        recipes.add(new RecipeHolder<>(id(0, data.id), new CustomRecipe(RecipeType.SMELTING, data)));
        if (data.blastAllowed) recipes.add(new RecipeHolder<>(id(1, data.id), new CustomRecipe(RecipeType.BLASTING, data)));
        if (data.smokerAllowed) recipes.add(new RecipeHolder<>(id(2, data.id), new CustomRecipe(RecipeType.SMOKING, data)));
        return recipes;
    }

    /**
     * A cooking recipe that matches its input stack exactly (or by item and shown name), and
     * carries its fuel rule and availability.
     */
    public static class CustomRecipe extends AbstractCookingRecipe {
        public final Availability availability;
        public final ItemStack input;
        public final ItemStack fuel;
        public final boolean genericFuelAllowed;
        private final boolean nameOnly;

        CustomRecipe(RecipeType<?> type, SmeltingRecipeData data) {
            // Cook time is stored as a float; the furnace counts whole ticks, at least one.
            super(type, "", CookingBookCategory.MISC, Ingredient.of(data.input.copy()), data.output.copy(),
                    data.experience, Math.max(1, Math.round(data.cookTime)));
            this.availability = RecipeAvailability.copy(data.availability);
            this.input = data.input.copy();
            this.fuel = data.fuel.copy();
            this.genericFuelAllowed = data.genericFuelAllowed;
            this.nameOnly = data.nameOnly;
        }

        /** Counts are never compared; name-only compares the item and the shown name. */
        public boolean same(ItemStack stack, ItemStack want) {
            return nameOnly ? ItemStack.isSameItem(stack, want)
                    && stack.getHoverName().getString().equals(want.getHoverName().getString())
                    : ItemStack.isSameItemSameComponents(stack, want);
        }

        @Override
        public boolean matches(SingleRecipeInput in, Level level) {
            return !in.item().isEmpty() && same(in.item(), input);
        }

        /**
         * The vanilla cooking serializer of the same type writes the shared cooking fields, so
         * clients see a plain recipe of that type; the rules stay on the server.
         */
        @Override
        public RecipeSerializer<?> getSerializer() {
            return getType() == RecipeType.BLASTING ? RecipeSerializer.BLASTING_RECIPE
                    : getType() == RecipeType.SMOKING ? RecipeSerializer.SMOKING_RECIPE : RecipeSerializer.SMELTING_RECIPE;
        }
    }
}
