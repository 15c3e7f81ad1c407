/*
 * Declares two slot-indexed hooks, one taking an output stack, one a recipe.
 */
package top.symebex.quest;

import net.minecraft.world.item.ItemStack;

public interface BrewingProductionAccess {
    int symebex$takeBrewOutput(int slot, ItemStack stack);
    int symebex$takeBrewRecipe(int slot);
}
