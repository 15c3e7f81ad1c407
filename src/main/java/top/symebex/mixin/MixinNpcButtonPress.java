/*
 * Routes GuiButtonNop presses through ButtonFeedback.defer: when defer returns true the original
 * press is skipped, and defer receives a callback that repeats it, otherwise the original path
 * runs.
 */
package top.symebex.mixin;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.client.gui.ButtonFeedback;

@Mixin(value = GuiButtonNop.class, remap = false)
public abstract class MixinNpcButtonPress extends Button {
    protected MixinNpcButtonPress(final int x, final int y, final int w, final int h, final Component label, final Button.OnPress press, final Button.CreateNarration narration) { super(x, y, w, h, label, press, narration); }

    @Inject(method = "onClick", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$press(final double x, final double y, final CallbackInfo ci) { final GuiButtonNop button = (GuiButtonNop)(Object)this; if (ButtonFeedback.defer(button, () -> button.onClick(x, y))) ci.cancel(); }

    /**
     * Buttons ButtonFeedback does not own use Button's default press; owned ones defer, and if
     * defer declines, onClick runs at once with coordinates 0,0.
     */
    @Override
    public void onPress() { if (!ButtonFeedback.owns((GuiButtonNop)(Object)this)) super.onPress(); else if (!ButtonFeedback.defer(this, this::onPress)) onClick(0D, 0D); }

    /**
     * A valid button over the widget whose click defer accepts returns true without calling the
     * parent now; any other case calls the parent mouseClicked.
     */
    @Override
    public boolean mouseClicked(final double x, final double y, final int mouseButton) { return isValidClickButton(mouseButton) && clicked(x, y) && ButtonFeedback.defer(this, () -> super.mouseClicked(x, y, mouseButton)) || super.mouseClicked(x, y, mouseButton); }
}
