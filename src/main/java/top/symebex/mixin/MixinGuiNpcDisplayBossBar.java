/*
 * Hides the display screen's buttons 10 and 12 and label 12 after the original init. A single edit
 * button with id 420 goes in their place, and the button hook opens SubGuiBossBar for it.
 */
package top.symebex.mixin;

import noppes.npcs.client.gui.mainmenu.GuiNpcDisplay;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.bossbar.client.SubGuiBossBar;

@Mixin(value = GuiNpcDisplay.class, remap = false)
public abstract class MixinGuiNpcDisplayBossBar {
    @Inject(method = "init", at = @At("TAIL"), require = 1)
    private void symebex$bossEntry(CallbackInfo ci) {
        GuiNpcDisplay self = (GuiNpcDisplay) (Object) this;
        // This assumes the original init created buttons 10 and 12; a missing button would throw
        // here.
        GuiButtonNop mode = self.getButton(10);
        GuiButtonNop color = self.getButton(12);
        mode.active = false;
        mode.visible = false;
        color.active = false;
        color.visible = false;
        self.wrapper.labels.remove(12);
        // Takes over the hidden mode button's position, so the layout keeps its spacing.
        self.addButton(new GuiButtonNop(self, 420, mode.getX(), mode.getY(), 110, 20, "selectServer.edit"));
    }

    @Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$openBossPanel(GuiButtonNop button, CallbackInfo ci) {
        // Every other button falls through to the original handler.
        if (button.id != 420) return;
        ((GuiNpcDisplay) (Object) this).setSubGui(new SubGuiBossBar((GuiNpcDisplay) (Object) this));
        ci.cancel();
    }
}
