/*
 * Routes DataAdvanced's dialog-option conversion entirely through DialogArrays. Both nbtDialogs
 * and getDialogs are cancelled at their head with the DialogArrays result, so the original
 * conversion never runs.
 */
package top.symebex.mixin;

import java.util.HashMap;

import net.minecraft.nbt.ListTag;

import noppes.npcs.controllers.data.DialogOption;
import noppes.npcs.entity.data.DataAdvanced;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.lines.DialogArrays;

@Mixin(value = DataAdvanced.class, remap = false)
public class MixinDataAdvancedDialogArrays {

    @Inject(method = "nbtDialogs", at = @At("HEAD"), cancellable = true)
    private void symebex$saveOrdered(HashMap<Integer, DialogOption> dialogs, CallbackInfoReturnable<ListTag> cir) {
        cir.setReturnValue(DialogArrays.save(dialogs));
    }

    /**
     * The stored ListTag layout is whatever DialogArrays.save writes and DialogArrays.read
     * expects, so the two must be changed together.
     */
    @Inject(method = "getDialogs", at = @At("HEAD"), cancellable = true)
    private void symebex$readOrdered(ListTag list, CallbackInfoReturnable<HashMap<Integer, DialogOption>> cir) {
        cir.setReturnValue(DialogArrays.read(list));
    }
}
