/*
 * Records the carpentry recipe behind a crafting result and posts a production event once the
 * player has taken the result. At the start of onTake, on the server, for slot 0 of a CraftingMenu
 * on a workbench-sized grid, the matched recipe's id is stored on the slot through
 * ProductionSlotAccess. At the end of onTake, any stored station becomes an item production event
 * and the stored recipe is cleared. The recipe is matched at the head because the grid's
 * ingredients are consumed during onTake.
 */
package top.symebex.mixin;

import bin.cnpcplus.recipe.id.RecipeIds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

import noppes.npcs.controllers.data.RecipeCarpentry;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.quest.ItemProductionEvent;
import top.symebex.quest.ItemProductionEvents;
import top.symebex.quest.ProductionSlotAccess;
import top.symebex.quest.QuestCraft;

/**
 * Emits production events when crafting results are taken.
 * 玩家从工作台或工匠台取走结果时生成生产事件。
 */
@Mixin(value = ResultSlot.class, remap = false)
public abstract class MixinResultSlotProduction {
    @Shadow
    @Final
    private CraftingContainer craftSlots;

    @Inject(method = "onTake", at = @At("HEAD"), require = 1)
    private void symebex$rememberRecipe(Player player, ItemStack stack, CallbackInfo ci) {
        // Skips the client, menus that are not a CraftingMenu, slots that are not slot 0 of the
        // open menu, and grid sizes that QuestCraft does not treat as a workbench.
        if (player.level().isClientSide || !(player.containerMenu instanceof CraftingMenu menu)
                || player.containerMenu.slots.get(0) != (Object) this
                || !QuestCraft.isWorkbenchGrid(this.craftSlots.getContainerSize())) {
            return;
        }
        RecipeHolder<CraftingRecipe> found = player.level().getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, this.craftSlots.asCraftInput(), player.level()).orElse(null);
        // Only carpentry recipes are remembered; vanilla recipes return without storing anything.
        RecipeCarpentry recipe = found != null && found.value() instanceof RecipeCarpentry carpentry ? carpentry
                : null;
        if (recipe == null)
            return;
        // A recipe with no registered location is not recorded, so no event follows its take.
        ResourceLocation recipeId = RecipeIds.INSTANCE.locationOf(recipe);
        if (recipeId == null)
            return;
        ((ProductionSlotAccess) this).symebex$rememberRecipe("workbench", recipeId.toString());
    }

    @Inject(method = "onTake", at = @At("TAIL"), require = 1)
    private void symebex$craftProduction(Player player, ItemStack stack, CallbackInfo ci) {
        if (player.level().isClientSide || !(player.containerMenu instanceof CraftingMenu menu)
                || player.containerMenu.slots.get(0) != (Object) this) {
            return;
        }
        ProductionSlotAccess access = (ProductionSlotAccess) this;
        if (access.symebex$recipeStation().isBlank()) {
            return;
        }
        // The stack returned by takeProduction is the one reported, and its count becomes the
        // event's amount.
        ItemStack result = access.symebex$takeProduction(stack);
        // Any station other than "carpentry", including the "workbench" stored above, maps to the
        // workbench source.
        ItemProductionEvent.Source station = access.symebex$recipeStation().equals("carpentry")
                ? ItemProductionEvent.Source.CARPENTRY
                : ItemProductionEvent.Source.WORKBENCH;
        ItemProductionEvents.post(player, result, station, ((CraftingMenuAccess) menu).symebex$access(),
                result.getCount(), access.symebex$recipeStation(), access.symebex$recipeId());
        // Clearing after posting stops a later take from reporting this recipe again.
        access.symebex$clearRecipe();
    }
}
