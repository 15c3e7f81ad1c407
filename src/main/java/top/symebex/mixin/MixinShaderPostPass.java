/*
 * Hooks PostPass.process twice for ClientShaders: preparePost runs just before
 * EffectInstance.apply, and preparePostDraw runs just before BufferUploader.draw.
 */
package top.symebex.mixin;

import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.shader.client.ClientShaders;

@Mixin(value = PostPass.class, remap = false)
public class MixinShaderPostPass {
    /**
     * Placed before apply, so anything preparePost sets on the pass's effect is in place when
     * apply runs.
     */
    @Inject(method = "process", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/EffectInstance;apply()V"), require = 1)
    private void symebex$uniforms(float partialTick, CallbackInfo callback) {
        ClientShaders.preparePost((PostPass) (Object) this);
    }

    /**
     * Runs after apply and before the quad is drawn, the last point to act on this pass's draw.
     */
    @Inject(method = "process", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/BufferUploader;draw(Lcom/mojang/blaze3d/vertex/MeshData;)V"), require = 1)
    private void symebex$draw(float partialTick, CallbackInfo callback) {
        ClientShaders.preparePostDraw((PostPass) (Object) this);
    }
}
