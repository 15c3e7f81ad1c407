/*
 * Posts a SMITHING production event when a player takes a custom smithing recipe's result on the
 * server. At the head of onTake, the selected recipe is checked, and the last segment of its id
 * path is kept if it is all digits. At the tail, the result slot's production stack is taken, and
 * the event is posted when an id was kept. The stored id is reset at both ends.
 */
package top.symebex.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmithingRecipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.quest.ItemProductionEvent;
import top.symebex.quest.ItemProductionEvents;
import top.symebex.quest.ProductionSlotAccess;
import top.symebex.smithing.CustomSmithingRecipe;

@Mixin(value = SmithingMenu.class, remap = false)
public abstract class MixinSmithingProduction {
    @Shadow
    private RecipeHolder<SmithingRecipe> selectedRecipe;

    @Unique
    private String symebex$recipeId = "";

    @Inject(method = "onTake", at = @At("HEAD"), require = 1)
    private void symebex$rememberSmithingRecipe(Player player, ItemStack stack,
            CallbackInfo callback) {
        // Reset first, so a take that fails any check below cannot post an id left over from an
        // earlier take.
        symebex$recipeId = "";
        if (!player.level().isClientSide && selectedRecipe != null
                && selectedRecipe.value() instanceof CustomSmithingRecipe) {
            // For a recipe path like custom/12, the id is 12; a path with no slash gives -1 + 1 =
            // 0 and keeps the whole path.
            String path = selectedRecipe.id().getPath();
            String id = path.substring(path.lastIndexOf('/') + 1);
            // Only all-digit ids are kept, so custom recipes with other names post no event.
            if (id.matches("\\d+")) {
                symebex$recipeId = id;
            }
        }
    }

    @Inject(method = "onTake", at = @At("TAIL"), require = 1)
    private void symebex$smithingProduction(Player player, ItemStack stack, CallbackInfo callback) {
        if (player.level().isClientSide) {
            return;
        }
        SmithingMenu menu = (SmithingMenu) (Object) this;
        Slot slot = menu.getSlot(menu.getResultSlot());
        // Taken even when no event follows, so a quick-craft record left on the result slot is
        // cleared on every server take.
        ItemStack output = ((ProductionSlotAccess) slot).symebex$takeProduction(stack);
        if (!symebex$recipeId.isBlank()) {
            ItemProductionEvents.post(player, output, ItemProductionEvent.Source.SMITHING,
                    ((ItemCombinerMenuAccess) this).symebex$access(), "smithing",
                    symebex$recipeId);
        }
        symebex$recipeId = "";
    }
}
