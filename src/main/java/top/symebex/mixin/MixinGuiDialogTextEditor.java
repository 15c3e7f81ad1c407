/*
 * Makes button 3 of the dialog editor open the styled text editor in place of the normal action.
 * Saving writes the plain text to dialog.text and the spans under SymeBexDialogTextSpans, the key
 * the dialog screen reads. A preview callback renders the value with the last NPC.
 */
package top.symebex.mixin;

import noppes.npcs.client.NoppesUtil;
import noppes.npcs.client.gui.global.GuiDialogEdit;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.text.TextStyles;
import top.symebex.text.client.GuiStyledTextEditor;
import top.symebex.text.client.PlayerTextPreview;

@Mixin(value = GuiDialogEdit.class, remap = false)
public abstract class MixinGuiDialogTextEditor {
    @Shadow private Dialog dialog;

    @Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$edit(GuiButtonNop button, CallbackInfo ci) {
        // Every other button keeps its normal handling.
        if (button.id != 3) return;
        ((GuiDialogEdit) (Object) this).setSubGui(new GuiStyledTextEditor(
                TextStyles.get(dialog, "SymeBexDialogTextSpans", dialog.text), value -> {
            // The plain text and the spans are stored separately, and both are set on each save so
            // they stay in step.
            dialog.text = value.text();
            TextStyles.put(dialog, "SymeBexDialogTextSpans", value);
        }, value -> PlayerTextPreview.dialog(NoppesUtil.getLastNpc(), dialog, value)));
        // Cancelling stops the normal button 3 action from also running.
        ci.cancel();
    }
}
