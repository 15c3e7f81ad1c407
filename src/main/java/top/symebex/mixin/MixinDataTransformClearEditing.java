/*
 * After DataTransform has been read from NBT, editingModus is forced back to false, so a freshly
 * loaded transform never starts in that mode, whatever the saved data held.
 */
package top.symebex.mixin;

import noppes.npcs.controllers.data.DataTransform;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DataTransform.class, remap = false)
public class MixinDataTransformClearEditing {
    @Shadow(remap = false) public boolean editingModus;

    @Inject(method = "readToNBT", at = @At("RETURN"), remap = false)
    private void symebex$clearEditingModus(CallbackInfo ci) {
        editingModus = false;
    }
}
