package bin.cnpcplus.craftingview;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.controllers.data.RecipeCarpentry;

import top.symebex.accessor.RecipeCarpentryOffsetAccessor;

/**
 * One carpentry recipe as the recipe lists show it: its pattern (recipeWidth x recipeHeight cells,
 * placed at offsetX/offsetY in the grid) and its output.
 */
public final class RecipeView {
    public final ResourceLocation id;
    public final String name;
    public final boolean global;
    public final int recipeWidth;
    public final int recipeHeight;
    public final int offsetX;
    public final int offsetY;
    private final RecipeCarpentry recipe;

    public RecipeView(RecipeCarpentry recipe, ResourceLocation id, boolean global) {
        this.recipe = recipe;
        this.id = id;
        this.name = recipe.name;
        this.global = global;
        this.recipeWidth = recipe.getWidth();
        this.recipeHeight = recipe.getHeight();
        // A recipe carrying a saved grid offset is shown where it was drawn; others at the corner.
        boolean saved = recipe instanceof RecipeCarpentryOffsetAccessor offset && offset.symebex$hasSavedOffset();
        this.offsetX = saved ? ((RecipeCarpentryOffsetAccessor) recipe).symebex$getOffsetX() : 0;
        this.offsetY = saved ? ((RecipeCarpentryOffsetAccessor) recipe).symebex$getOffsetY() : 0;
    }

    public ItemStack getRecipeOutput() {
        return recipe.getResult();
    }

    /** The first item of the pattern cell (row-major within the pattern), or EMPTY. */
    public ItemStack getCraftingItem(int index) {
        ItemStack[] items = recipe.getIngredients().get(index).getItems();
        return items.length == 0 ? ItemStack.EMPTY : items[0];
    }
}
