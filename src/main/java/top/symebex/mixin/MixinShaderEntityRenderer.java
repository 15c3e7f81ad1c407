/*
 * Wraps the entity dispatcher's render so each entity draws into whatever source
 * ClientShaders.wrap returns for the key "entity:" plus its UUID, with the partial tick passed
 * along. Position, rotation, pose and light go to the original call unchanged; only the buffer
 * source is swapped.
 */
package top.symebex.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;

import top.symebex.shader.client.ClientShaders;

/**
 * An entity with a render shader (setRenderShader) draws through the shader buffers of
 * ClientShaders, as items do in MixinShaderItemRenderer.
 */
@Mixin(value = EntityRenderDispatcher.class, remap = false)
public class MixinShaderEntityRenderer {
    @WrapMethod(method = "render", require = 1)
    private void symebex$render(Entity entity, double x, double y, double z, float rotationYaw,
            float partialTick, PoseStack poseStack, MultiBufferSource source, int packedLight,
            Operation<Void> original) {
        // The key uses only the UUID, so unlike block entities, which need a level for their key,
        // every entity gets one.
        MultiBufferSource buffer = ClientShaders.wrap("entity:" + entity.getUUID(), source, partialTick);
        try {
            original.call(entity, x, y, z, rotationYaw, partialTick, poseStack, buffer, packedLight);
        } finally {
            // The finally block means finish runs even if drawing throws. A source that wrap
            // returned unchanged is not finished.
            if (buffer != source) {
                ClientShaders.finish(buffer);
            }
        }
    }
}
