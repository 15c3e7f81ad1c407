/*
 * Widens the brewing stand's ingredient slot. Any item that station 1 recipes accept at input
 * position 3 may be placed, on top of the vanilla check.
 */
package top.symebex.mixin;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.station.StationRecipes;

@Mixin(targets = "net.minecraft.world.inventory.BrewingStandMenu$IngredientsSlot", remap = false)
public class MixinBrewingIngredientSlot {
    @Inject(method = "mayPlace", at = @At("RETURN"), cancellable = true, require = 1)
    private void symebex$accept(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // This only ever changes the result to true, so an item vanilla already accepts is never
        // rejected here.
        if (StationRecipes.accepts(1, 3, stack, false)) cir.setReturnValue(true);
    }
}
