/*
 * Wraps ItemRenderer.render so that ClientShaders.wrapItem can replace the buffer source for a
 * given stack. The original render draws into whatever source wrapItem returns. If that differs
 * from the incoming source, ClientShaders.finish is called on it afterwards.
 */
package top.symebex.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;

import top.symebex.shader.client.ClientShaders;

@Mixin(value = ItemRenderer.class, remap = false)
public class MixinShaderItemRenderer {
    @WrapMethod(method = "render", require = 1)
    private void symebex$render(ItemStack stack, ItemDisplayContext context, boolean leftHand,
            PoseStack poseStack, MultiBufferSource source, int combinedLight, int combinedOverlay,
            BakedModel model, Operation<Void> original) {
        MultiBufferSource buffer = ClientShaders.wrapItem(stack, source);
        // finally makes finish run even when rendering throws. The identity check skips finish
        // when wrapItem handed back the original source, which this method does not own.
        try {
            original.call(stack, context, leftHand, poseStack, buffer, combinedLight, combinedOverlay, model);
        } finally {
            if (buffer != source) {
                ClientShaders.finish(buffer);
            }
        }
    }
}
