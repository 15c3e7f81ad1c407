/*
 * After the moving-path item's useOn returns, pushes the NPC's state to clients at once when the
 * use succeeded, so a newly placed path point shows without waiting for a later sync. The shadowed
 * getNpc reuses the item's own lookup from the held stack and level.
 */
package top.symebex.mixin;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.items.ItemNpcMovingPath;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ItemNpcMovingPath.class, remap = false)
public abstract class MixinMovingPathImmediateSync {
    @Shadow
    private EntityNPCInterface getNpc(ItemStack stack, Level world) {
        throw new AssertionError();
    }

    @Inject(method = "useOn", at = @At("RETURN"), require = 1)
    private void symebex$publishNewPoint(UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
        // Only SUCCESS triggers the update; any other result sends nothing.
        if (cir.getReturnValue() == InteractionResult.SUCCESS)
            getNpc(context.getItemInHand(), context.getLevel()).updateClient();
    }
}
