/*
 * Calls ButtonFeedback.begin at the head of onRender and ButtonFeedback.end at each return, for
 * three NPC button classes. Both get the button and the same GuiGraphics, so the button's own
 * drawing happens between the two calls.
 */
package top.symebex.mixin;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;

import noppes.npcs.client.gui.custom.components.CustomGuiButton;
import noppes.npcs.client.gui.custom.components.CustomGuiButtonList;
import noppes.npcs.shared.client.gui.components.GuiColorButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.client.gui.ButtonFeedback;

/**
 * Wraps each render of NPC CustomGUI buttons (CustomGuiButton,
 * CustomGuiButtonList and GuiColorButton) in ButtonFeedback begin/end calls
 * so click feedback can be drawn around the button.
 */
@Mixin(value = {CustomGuiButton.class, CustomGuiButtonList.class, GuiColorButton.class}, remap = false)
public abstract class MixinCustomButtonRender {

    @Inject(method = "onRender", at = @At("HEAD"), require = 1)
    private void symebex$down(GuiGraphics graphics, int mouseX, int mouseY,
                               float partialTick, CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not an AbstractWidget at compile
        // time; at runtime this is the target button.
        ButtonFeedback.begin((AbstractWidget)(Object)this, graphics);
    }

    @Inject(method = "onRender", at = @At("RETURN"), require = 1)
    private void symebex$bevel(GuiGraphics graphics, int mouseX, int mouseY,
                                float partialTick, CallbackInfo ci) {
        // If onRender throws, no RETURN injection runs, so end is not called for that frame.
        ButtonFeedback.end((AbstractWidget)(Object)this, graphics);
    }
}
