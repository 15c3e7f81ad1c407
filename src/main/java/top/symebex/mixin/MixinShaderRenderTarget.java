package top.symebex.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

import top.symebex.shader.client.ClientShaders;

/**
 * Script post targets keep their depth when a pass clears them during a script effect.
 */
@Mixin(value = RenderTarget.class, remap = false)
public class MixinShaderRenderTarget {
    @ModifyArg(method = "clear", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/platform/GlStateManager;_clear(IZ)V"), index = 0, require = 1)
    private int symebex$mask(int mask) {
        return ClientShaders.postClearMask((RenderTarget) (Object) this, mask);
    }
}
