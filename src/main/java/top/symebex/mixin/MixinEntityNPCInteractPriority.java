/*
 * Runs at the head of the NPC's mobInteract. It asks InteractPriority.itemWins whether the
 * player's held item should take the click, and if so it cancels the NPC's own handling.
 */
package top.symebex.mixin;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.interact.InteractPriority;

@Mixin(value = EntityNPCInterface.class, remap = false)
public abstract class MixinEntityNPCInteractPriority {
    // PASS hands the click back to the host, which then uses the held item instead.
    @Inject(method = "mobInteract", at = @At("HEAD"), cancellable = true, remap = false)
    private void symebex$itemFirst(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        // Only a true answer sets a return value. On false the callback does nothing and the
        // original mobInteract runs as usual.
        if (InteractPriority.itemWins(player, (EntityNPCInterface) (Object) this, hand)) {
            cir.setReturnValue(InteractionResult.PASS);
        }
    }
}
