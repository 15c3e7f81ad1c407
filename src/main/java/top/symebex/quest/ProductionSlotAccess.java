/*
 * Result-slot hooks: take produced stack; remember, read and clear station and recipe id.
 */
package top.symebex.quest;

import net.minecraft.world.item.ItemStack;

public interface ProductionSlotAccess {
    ItemStack symebex$takeProduction(ItemStack result);
    void symebex$rememberRecipe(String station, String recipeId);
    String symebex$recipeStation();
    String symebex$recipeId();
    void symebex$clearRecipe();
}
