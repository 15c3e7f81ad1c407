// Stand-in for Minecraft's ItemRenderer: the item render entry points; drawing is a no-op.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    public static final float ITEM_COUNT_BLIT_OFFSET = 200.0F;

    public void render(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
            MultiBufferSource bufferSource, int combinedLight, int combinedOverlay, BakedModel model) {
        if (stack.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        poseStack.popPose();
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int combinedLight,
            int combinedOverlay, PoseStack poseStack, MultiBufferSource bufferSource, Level level, int seed) {
        // Passes a null model and ignores level and seed; Minecraft resolves the stack's baked
        // model from them first.
        render(stack, displayContext, false, poseStack, bufferSource, combinedLight, combinedOverlay, null);
    }
}
