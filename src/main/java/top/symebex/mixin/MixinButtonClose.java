/*
 * Injects at the head of close() in both GUI classes and passes ButtonFeedback.finish the
 * GuiWrapper involved.
 */
package top.symebex.mixin;

import noppes.npcs.shared.client.gui.components.GuiBasicContainer;
import noppes.npcs.shared.client.gui.components.GuiWrapper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.client.gui.ButtonFeedback;

/** Finishes pending click feedback when a wrapped GUI closes. */
@Mixin(value = {GuiWrapper.class, GuiBasicContainer.class}, remap = false)
public abstract class MixinButtonClose {

    @Inject(method = "close", at = @At("HEAD"), require = 1)
    private void symebex$finishClicks(CallbackInfo ci) {
        // Assigned to Object first because the mixin class is unrelated to GuiWrapper at compile
        // time, so an instanceof test directly on this would not compile.
        Object owner = this;
        ButtonFeedback.finish(owner instanceof GuiWrapper wrapper
                ? wrapper : ((GuiBasicContainer) owner).getWrapper());
    }
}
