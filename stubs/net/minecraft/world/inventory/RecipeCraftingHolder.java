// Stand-in for Minecraft's RecipeCraftingHolder: only what this project uses.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public interface RecipeCraftingHolder {
    void setRecipeUsed(RecipeHolder<?> recipe);

    RecipeHolder<?> getRecipeUsed();

    default void awardUsedRecipes(Player player, List<ItemStack> items) {
    }
}
