/*
 * Turns one SmithingRecipeData into a recipe holder, or returns null when the data has no result
 * or no input at all.
 */
package top.symebex.smithing;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

import top.symebex.craftingview.RecipeAvailability;

public final class SmithingRecipeParser {

    private SmithingRecipeParser() {}

    public static RecipeHolder<CustomSmithingRecipe> parse(SmithingRecipeData data) {
        if (data == null) return null;
        if (data.result == null || data.result.isEmpty()) return null;
        boolean anyInput = (data.template != null && !data.template.isEmpty())
                || (data.base != null && !data.base.isEmpty())
                || (data.addition != null && !data.addition.isEmpty());
        if (!anyInput) return null;

        // Null inputs become empty stacks and every stack is copied, so the recipe shares no stack
        // with the registry data. For example, data with only a base and a result gives a recipe
        // whose template and addition slots must be empty in ordered mode.
        CustomSmithingRecipe recipe = new CustomSmithingRecipe(
            data.template == null ? ItemStack.EMPTY : data.template.copy(),
            data.base == null ? ItemStack.EMPTY : data.base.copy(),
            data.addition == null ? ItemStack.EMPTY : data.addition.copy(),
            data.result.copy(),
            data.nameOnly
        );
        recipe.availability = RecipeAvailability.copy(data.availability);
        recipe.shapeless = data.shapeless;
        // The id must take the form symebex:smithing/<id> that the manager uses. Otherwise
        // injectAll would not strip it and updates would target a different id.
        return new RecipeHolder<>(
            ResourceLocation.fromNamespaceAndPath("symebex", "smithing/" + data.id),
            recipe
        );
    }
}
