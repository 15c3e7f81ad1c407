/*
 * Runs after the original init and moves each row's existing buttons vertically, without changing
 * their x positions or sizes.
 */
package top.symebex.mixin;

import noppes.npcs.client.gui.questtypes.GuiNpcQuestTypeDialog;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lines up the select and remove buttons of the three dialog rows, spacing the
 * rows 22 pixels apart.
 */
@Mixin(value = GuiNpcQuestTypeDialog.class, remap = false)
public abstract class MixinGuiNpcQuestTypeDialogLayout {
    @Inject(method = "init", at = @At("TAIL"), require = 1)
    private void symebex$alignDialogOptions(CallbackInfo ci) {
        GuiNPCInterface gui = (GuiNPCInterface) (Object) this;
        for (int i = 0; i < 3; i++) {
            // Row i has select button 3+i and remove button 9+i. Each button is skipped if it does
            // not exist.
            GuiButtonNop remove = gui.getButton(9 + i);
            GuiButtonNop select = gui.getButton(3 + i);
            // Row 0 sits at guiTop+55, row 1 at guiTop+77 and row 2 at guiTop+99.
            int y = gui.guiTop + 55 + i * 22;
            if (remove != null) remove.setY(y);
            if (select != null) select.setY(y);
        }
    }
}
