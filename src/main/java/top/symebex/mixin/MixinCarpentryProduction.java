/*
 * Posts a carpentry production event when a player takes a result from the carpentry bench, on the
 * server only. The HEAD injection on onTake looks up the matching recipe from the bench's craft
 * matrix before the original body runs and stores its id in a field. The TAIL injection collects
 * the produced stack through ProductionSlotAccess and posts the event with that id, then clears
 * the field. The field is the only state shared between the two, so they rely on running in that
 * order within one onTake call.
 */
package top.symebex.mixin;

import bin.cnpcplus.recipe.id.RecipeIds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.containers.ContainerCarpentryBench;
import noppes.npcs.containers.SlotNpcCrafting;
import noppes.npcs.controllers.RecipeController;
import noppes.npcs.controllers.data.RecipeCarpentry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.quest.ItemProductionEvent;
import top.symebex.quest.ItemProductionEvents;
import top.symebex.quest.ProductionSlotAccess;

/** Posts a production event when a carpentry bench result is taken. */
@Mixin(value = SlotNpcCrafting.class, remap = false)
public abstract class MixinCarpentryProduction {
    /**
     * This holds the recipe id from HEAD to TAIL within one onTake; it is blank when no recipe or
     * id was found.
     */
    @Unique private String symebex$recipeId = "";

    @Inject(method = "onTake", at = @At("HEAD"), remap = false, require = 1)
    private void symebex$rememberRecipe(Player player, ItemStack stack, CallbackInfo ci) {
        // This is reset first so a stale id from an earlier take can never be posted.
        symebex$recipeId = "";
        if (player.level().isClientSide || !(player.containerMenu instanceof ContainerCarpentryBench menu) || RecipeController.instance == null) return;
        // The lookup runs before onTake's original body, while the craft matrix still shows what
        // the player crafted.
        RecipeCarpentry recipe = RecipeController.instance.findMatchingRecipe(menu.craftMatrix);
        if (recipe == null || recipe.getResult().isEmpty()) return;
        ResourceLocation id = RecipeIds.INSTANCE.locationOf(recipe);
        if (id != null) symebex$recipeId = id.toString();
    }

    @Inject(method = "onTake", at = @At("TAIL"), remap = false, require = 1)
    private void symebex$carpentryProduction(Player player, ItemStack stack, CallbackInfo ci) {
        if (player.level().isClientSide || !(player.containerMenu instanceof ContainerCarpentryBench menu)) return;
        // takeProduction is called before the blank-id return, so the production stack is
        // collected even when no event is posted.
        ItemStack output = ((ProductionSlotAccess) this).symebex$takeProduction(stack);
        if (symebex$recipeId.isBlank()) return;
        ItemProductionEvents.post(player, output, ItemProductionEvent.Source.CARPENTRY,
            player.level(), ((CarpentryBenchAccess) menu).symebex$pos(), output.getCount(), "carpentry", symebex$recipeId);
        // This is cleared after posting so the next onTake starts blank.
        symebex$recipeId = "";
    }
}
