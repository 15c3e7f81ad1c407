/*
 * Sends left clicks on top menu buttons and bidirectional buttons, and their onClick calls,
 * through ButtonFeedback.defer, reporting the click as handled whenever defer accepts it.
 */
package top.symebex.mixin;

import noppes.npcs.shared.client.gui.components.GuiButtonBiDirectional;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiMenuTopButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.client.gui.ButtonFeedback;

@Mixin(value = {GuiMenuTopButton.class, GuiButtonBiDirectional.class}, remap = false)
public abstract class MixinNpcTabPress {
    // Top menu buttons count as hit when inactive, visible and hovered; others when active,
    // visible and under the mouse. Only button 0 is deferred, and the replay calls onClick for top
    // buttons and mouseClicked for the rest.
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$click(final double x, final double y, final int mouseButton, final CallbackInfoReturnable<Boolean> cir) { final GuiButtonNop button = (GuiButtonNop)(Object)this; final boolean hit = (Object)button instanceof GuiMenuTopButton top ? !top.active && top.visible && top.hover : button.active && button.visible && button.isMouseOver(x, y); if (mouseButton == 0 && hit && ButtonFeedback.defer(button, () -> { if ((Object)button instanceof GuiMenuTopButton) button.onClick(x, y); else button.mouseClicked(x, y, mouseButton); })) cir.setReturnValue(true); }

    // When defer accepts, the original onClick is cancelled and the deferred callback repeats it
    // with the same coordinates.
    @Inject(method = "onClick", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$press(final double x, final double y, final CallbackInfo ci) { final GuiButtonNop button = (GuiButtonNop)(Object)this; if (ButtonFeedback.defer(button, () -> button.onClick(x, y))) ci.cancel(); }
}
