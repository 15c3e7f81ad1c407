/*
 * Re-checks a carpentry bench's result after every slot change; the hook sits on
 * AbstractContainerMenu and returns at once for any other menu. No match or an unavailable recipe
 * empties the result slot, and otherwise the slot gets a copy of the recipe result. Changes are
 * broadcast only when the slot's contents actually change.
 */
package top.symebex.mixin;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.containers.ContainerCarpentryBench;
import noppes.npcs.controllers.RecipeController;
import noppes.npcs.controllers.data.RecipeCarpentry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerMenu.class)
public class MixinContainerCarpentryBenchFix {
    @Inject(method = "slotsChanged", at = @At("RETURN"))
    private void symebex$ensureResult(Container inventory, CallbackInfo ci) {
        AbstractContainerMenu self = (AbstractContainerMenu)(Object)this;
        if (!(self instanceof ContainerCarpentryBench)) return;

        ContainerCarpentryBench bench = (ContainerCarpentryBench)self;
        RecipeCarpentry recipe = RecipeController.instance.findMatchingRecipe(bench.craftMatrix);
        // Availability is checked against the player held by the bench, read through
        // ContainerCarpentryBenchAccess.
        if (recipe == null || !recipe.availability.isAvailable(((ContainerCarpentryBenchAccess)bench).symebex$getPlayer())) {
            if (!bench.craftResult.getItem(0).isEmpty()) {
                bench.craftResult.setItem(0, ItemStack.EMPTY);
                self.broadcastChanges();
            }
            return;
        }

        ItemStack result = recipe.getResult();
        // ItemStack.matches compares item, count and tags, so an identical result already in place
        // causes no write and no broadcast.
        if (result == null || ItemStack.matches(bench.craftResult.getItem(0), result)) return;
        bench.craftResult.setItem(0, result.copy());
        self.broadcastChanges();
    }
}
