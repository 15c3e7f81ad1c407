/*
 * Replaces the NPC's dialog lookup. Options from the NPC's dialogs are walked in the order
 * DialogArrays.ordered gives, and the first option with a non-null dialog that is available to the
 * player is returned. The host getDialog body never runs.
 */
package top.symebex.mixin;

import net.minecraft.world.entity.player.Player;

import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.DialogOption;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.lines.DialogArrays;

@Mixin(value = EntityNPCInterface.class, remap = false)
public class MixinEntityNPCDialogArrays {
    @Inject(method = "getDialog", at = @At("HEAD"), cancellable = true)
    private void symebex$priority(Player player, CallbackInfoReturnable<Dialog> cir) {
        for (DialogOption option : DialogArrays.ordered(((EntityNPCInterface) (Object) this).dialogs)) {
            if (!option.hasDialog()) continue;
            Dialog dialog = option.getDialog();
            if (dialog != null && dialog.availability.isAvailable(player)) {
                cir.setReturnValue(dialog);
                return;
            }
        }
        // When nothing is available, including when the list is empty, null is returned instead of
        // falling back to the host code.
        cir.setReturnValue(null);
    }
}
