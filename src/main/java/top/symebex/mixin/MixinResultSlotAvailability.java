/*
 * Refuses to let a player take a crafting result when the matching carpentry recipe's availability
 * excludes them. It supplies mayPickup for result slots. A 16-slot grid is matched through the
 * carpentry recipe controller, and any other grid through the vanilla recipe manager. Only matches
 * that are carpentry recipes are checked against RecipeAvailability.
 */
package top.symebex.mixin;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

import noppes.npcs.controllers.RecipeController;
import noppes.npcs.controllers.data.RecipeCarpentry;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import top.symebex.craftingview.RecipeAvailability;

/**
 * Checks workbench and carpentry recipe availability when the result is taken.
 * 在取出工作台和工匠台结果时复查配方可用性。
 */
@Mixin(value = ResultSlot.class, remap = false)
public abstract class MixinResultSlotAvailability extends Slot {

    @Shadow
    @Final
    private CraftingContainer craftSlots;

    protected MixinResultSlotAvailability(Container c, int i, int x, int y) { super(c, i, x, y); }

    @Override
    public boolean mayPickup(Player player) {
        RecipeCarpentry recipe;
        // A 16-slot grid is looked up in the recipe controller; other sizes, such as the 9-slot
        // workbench, go through the recipe manager.
        if (craftSlots.getContainerSize() == 16) {
            recipe = RecipeController.instance.findMatchingRecipe(craftSlots);
        } else {
            RecipeHolder<CraftingRecipe> found = player.level().getRecipeManager()
                    .getRecipeFor(RecipeType.CRAFTING, craftSlots.asCraftInput(), player.level()).orElse(null);
            // A plain vanilla crafting recipe yields null here, so it is never restricted.
            recipe = found != null && found.value() instanceof RecipeCarpentry carpentry ? carpentry : null;
        }
        // When no carpentry recipe matches, pickup is allowed; otherwise the recipe's availability
        // decides for this player.
        return recipe == null || RecipeAvailability.allows(recipe.availability, player);
    }
}
