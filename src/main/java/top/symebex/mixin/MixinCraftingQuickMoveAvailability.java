/*
 * Guards shift-click transfer of the result slot in both the vanilla crafting menu and the
 * carpentry bench menu. When slot 0 refuses pickup by this player, quickMoveStack returns an empty
 * stack at its start, and the original transfer code never runs.
 */
package top.symebex.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.containers.ContainerCarpentryBench;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = {CraftingMenu.class, ContainerCarpentryBench.class}, remap = false)
public abstract class MixinCraftingQuickMoveAvailability {

    @Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$pickup(final Player player, final int index,
                                 final CallbackInfoReturnable<ItemStack> cir) {
        // Any other slot index, or a result slot that allows pickup, falls through to the normal
        // quickMoveStack.
        if (index == 0 && !((AbstractContainerMenu) (Object) this).getSlot(0).mayPickup(player)) {
            cir.setReturnValue(ItemStack.EMPTY);
        }
    }
}
