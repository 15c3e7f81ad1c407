/*
 * Extends the brewing stand's bottle slots. Items accepted at any of station 1's input positions 0
 * to 2 may be placed, and a slot already holding several items reports the item's own max stack
 * size.
 */
package top.symebex.mixin;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionBrewing;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.station.StationRecipes;

@Mixin(targets = "net.minecraft.world.inventory.BrewingStandMenu$PotionSlot", remap = false)
public class MixinBrewingPotionSlot {
    @Inject(method = "mayPlaceItem(Lnet/minecraft/world/item/alchemy/PotionBrewing;Lnet/minecraft/world/item/ItemStack;)Z",
            at = @At("RETURN"), cancellable = true, require = 1)
    private static void symebex$accept(PotionBrewing brewing, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // Any bottle slot may hold any of the three inputs, so each position is checked. The loop
        // stops at the first match.
        for (int i = 0; i < 3; i++) {
            if (StationRecipes.accepts(1, i, stack, false)) {
                cir.setReturnValue(true);
                break;
            }
        }
    }

    /**
     * Vanilla limits bottle slots to one item. Once a slot holds two or more, such as three
     * stacked outputs from a custom recipe, the limit becomes that item's max stack size so the
     * stack stays within it.
     */
    @Inject(method = "getMaxStackSize", at = @At("RETURN"), cancellable = true, require = 1)
    private void symebex$outputCount(CallbackInfoReturnable<Integer> cir) {
        ItemStack stack = ((Slot) (Object) this).getItem();
        if (stack.getCount() > 1) cir.setReturnValue(stack.getMaxStackSize());
    }
}
