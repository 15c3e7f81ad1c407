/*
 * Carries per-dialog text style data, under the key "SymeBexDialogTextSpans", through Dialog's
 * partial NBT read and write and through copy. TextStyles is always given the dialog, that key
 * and, for read, save and get, the dialog's current text. Read runs after the host has filled in
 * text from the tag. Save writes into the tag the host returned.
 */
package top.symebex.mixin;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.controllers.data.Dialog;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.text.TextStyles;

@Mixin(value = Dialog.class, remap = false)
public abstract class MixinDialogTextStyles {
    @Shadow public String text;

    @Inject(method = "readNBTPartial", at = @At("RETURN"), require = 1)
    private void symebex$read(HolderLookup.Provider lookup, CompoundTag tag, CallbackInfo ci) {
        TextStyles.read(this, "SymeBexDialogTextSpans", text, tag);
    }

    @Inject(method = "writeToNBTPartial", at = @At("RETURN"), require = 1)
    private void symebex$save(HolderLookup.Provider lookup, CompoundTag tag, CallbackInfoReturnable<CompoundTag> cir) {
        TextStyles.save(this, "SymeBexDialogTextSpans", text, cir.getReturnValue());
    }

    @Inject(method = "copy", at = @At("RETURN"), require = 1)
    private void symebex$copy(Player player, CallbackInfoReturnable<Dialog> cir) {
        // The copy receives this dialog's styles, so copied dialogs carry them instead of starting
        // without any.
        TextStyles.put(cir.getReturnValue(), "SymeBexDialogTextSpans",
                TextStyles.get(this, "SymeBexDialogTextSpans", text));
    }
}
