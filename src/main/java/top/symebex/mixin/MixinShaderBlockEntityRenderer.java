/*
 * Wraps the block entity dispatcher's render so a block entity draws into whatever source
 * ClientShaders.wrap returns for its key. If wrap returns a different source, finish is called on
 * it after drawing, even when drawing throws.
 */
package top.symebex.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;

import top.symebex.shader.client.ClientShaders;

/**
 * A block with a render shader draws its block entity through the shader buffers of
 * ClientShaders, under the key ShaderController.block uses.
 */
@Mixin(value = BlockEntityRenderDispatcher.class, remap = false)
public class MixinShaderBlockEntityRenderer {
    @WrapMethod(method = "render", require = 1)
    private void symebex$render(BlockEntity blockEntity, float partialTick, PoseStack poseStack,
            MultiBufferSource source, Operation<Void> original) {
        // The key is "block:", the dimension id, ":" and the packed long of the block position. A
        // block entity with no level has no dimension to build a key from, so it draws straight
        // into the given source.
        MultiBufferSource buffer = blockEntity.getLevel() == null ? source : ClientShaders.wrap("block:"
                + blockEntity.getLevel().dimension().location() + ":" + blockEntity.getBlockPos().asLong(),
                source, partialTick);
        try {
            original.call(blockEntity, partialTick, poseStack, buffer);
        } finally {
            // When wrap hands back the original source, that source is left untouched and only a
            // replacement source is finished.
            if (buffer != source) {
                ClientShaders.finish(buffer);
            }
        }
    }
}
