package top.symebex.mixin;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.shader.client.ClientShaders;

/**
 * Frame hooks of the script post effects: each frame starts clean, and the effects captured at
 * AFTER_LEVEL are composited once the level and the vanilla post effect are drawn.
 */
@Mixin(value = GameRenderer.class, remap = false)
public class MixinShaderGameRenderer {
    @Inject(method = "render", at = @At("HEAD"), require = 1)
    private void symebex$beginFrame(DeltaTracker deltaTracker, boolean renderLevel, CallbackInfo ci) {
        ClientShaders.beginFrame();
    }

    // The first bindWrite puts the main target back after the level; the GUI is drawn after it.
    @Inject(method = "render", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/pipeline/RenderTarget;bindWrite(Z)V", ordinal = 0,
            shift = At.Shift.AFTER), require = 1)
    private void symebex$composite(DeltaTracker deltaTracker, boolean renderLevel, CallbackInfo ci) {
        ClientShaders.renderPendingPost();
    }
}
