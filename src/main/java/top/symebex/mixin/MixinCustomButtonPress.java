/*
 * Runs at the head of CustomGuiButton.onPress only for parents that ButtonFeedback.ownClass
 * accepts. When ButtonFeedback.defer takes the button and a replay action, the current press is
 * cancelled, and the replay invokes onPress later.
 */
package top.symebex.mixin;

import noppes.npcs.client.gui.custom.GuiCustom;
import noppes.npcs.client.gui.custom.components.CustomGuiButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.client.gui.ButtonFeedback;

/**
 * Hands custom GUI button presses to ButtonFeedback, which may defer them;
 * the list button's direction flag is captured now and restored before the
 * deferred press runs.
 */
@Mixin(value = CustomGuiButton.class, remap = false)
public abstract class MixinCustomButtonPress {

    @Shadow protected GuiCustom parent;

    @Inject(method = "onPress", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$press(CallbackInfo ci) {
        // A null parent or a GUI that ownClass rejects lets the press run unchanged.
        if (parent == null || !ButtonFeedback.ownClass(parent)) return;
        CustomGuiButton button = (CustomGuiButton) (Object) this;
        boolean right = button instanceof CustomButtonDirectionAccess direction
                && direction.symebex$isRight();

        if (ButtonFeedback.defer(button, () -> {
            if (button instanceof CustomButtonDirectionAccess direction) {
                direction.symebex$setRight(right);
            }
            // The replay passes through this injector again; the press body runs only if that
            // second call is not cancelled.
            button.onPress();
        })) {
            ci.cancel();
        }
    }
}
