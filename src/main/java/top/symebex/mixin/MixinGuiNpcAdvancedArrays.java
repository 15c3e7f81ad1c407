/*
 * Intercepts buttons 10 and 11 of the advanced NPC menu and opens the dialog array editor or the
 * sound array editor in their place. The original handler runs for any other button.
 */
package top.symebex.mixin;

import noppes.npcs.client.NoppesUtil;
import noppes.npcs.client.gui.mainmenu.GuiNpcAdvanced;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.lines.client.GuiNpcDialogArrays;
import top.symebex.lines.client.GuiNpcSoundArrays;

@Mixin(value = GuiNpcAdvanced.class, remap = false)
public class MixinGuiNpcAdvancedArrays {
    @Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true)
    private void symebex$openArrays(GuiButtonNop button, CallbackInfo ci) {
        if (button.id != 10 && button.id != 11) return;
        GuiNpcAdvanced self = (GuiNpcAdvanced) (Object) this;
        // Saves the menu before the screen is replaced. Cancelling afterwards stops the original
        // handler from acting on these buttons.
        self.save();
        NoppesUtil.openGUI(self.player, button.id == 10 ? new GuiNpcDialogArrays(self.npc) : new GuiNpcSoundArrays(self.npc));
        ci.cancel();
    }
}
