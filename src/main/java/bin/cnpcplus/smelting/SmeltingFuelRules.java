package bin.cnpcplus.smelting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

/** Which items burn in a furnace, and how long, while it cooks a custom recipe. */
public final class SmeltingFuelRules {
    private SmeltingFuelRules() {}

    /** The furnace's own recipe type (smelting, blasting or smoking). */
    public interface FurnaceTypeAccess {
        RecipeType<?> symebex$getRecipeType();
    }

    /**
     * The burn time the custom recipe for the furnace's input gives stack: its cook time when stack
     * is the recipe's fuel, so each fuel item cooks one input; 0 for any other item unless the
     * recipe allows generic fuel. Null where no rule applies (no level, no custom recipe, generic
     * fuel allowed, a recipe without fuel of its own), so the vanilla burn time stands. With
     * anyInput the input slot is not looked at and only a custom recipe of this furnace type whose
     * fuel is stack gives a time.
     */
    @SuppressWarnings("unchecked")
    public static Integer customBurnTime(AbstractFurnaceBlockEntity furnace, ItemStack stack, boolean anyInput) {
        Level level = furnace.getLevel();
        if (level == null || stack == null || stack.isEmpty()) return null;
        RecipeType<AbstractCookingRecipe> type =
                (RecipeType<AbstractCookingRecipe>) ((FurnaceTypeAccess) furnace).symebex$getRecipeType();
        if (anyInput) {
            for (RecipeHolder<AbstractCookingRecipe> holder : level.getRecipeManager().getAllRecipesFor(type))
                if (holder.value() instanceof SmeltingRecipeParser.CustomRecipe recipe
                        && !recipe.fuel.isEmpty() && recipe.same(stack, recipe.fuel)) return recipe.getCookingTime();
            return null;
        }
        // The recipe the furnace itself would cook from its input slot.
        AbstractCookingRecipe found = level.getRecipeManager()
                .getRecipeFor(type, new SingleRecipeInput(furnace.getItem(0)), level)
                .map(RecipeHolder::value).orElse(null);
        if (!(found instanceof SmeltingRecipeParser.CustomRecipe recipe)) return null;
        if (!recipe.fuel.isEmpty() && recipe.same(stack, recipe.fuel)) return recipe.getCookingTime();
        return recipe.genericFuelAllowed || recipe.fuel.isEmpty() ? null : 0;
    }
}
