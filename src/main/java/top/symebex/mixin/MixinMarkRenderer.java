/*
 * Changes how a mark above an entity is drawn. Before each PoseStack.translate call in render, the
 * pose turns by a time-based angle around the vertical axis, the horizontal axis or both, as the
 * mark's rotation flags say. The quad draw is redirected so the texture comes from MarkTypes for
 * the mark's type. The vertex consumer is then taken for that texture.
 */
package top.symebex.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.client.renderer.MarkRenderer;
import noppes.npcs.controllers.data.MarkData;
import noppes.npcs.shared.client.model.Model2DRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.marks.MarkRotation;
import top.symebex.marks.client.MarkTypes;

@Mixin(value = MarkRenderer.class, remap = false)
public abstract class MixinMarkRenderer {

    @Inject(
        method = "render",
        at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;translate(FFF)V"),
        require = 1
    )
    private static void symebex$rotate(LivingEntity entity, PoseStack pose, MultiBufferSource buffer, int light,
                                        MarkData.Mark mark, CallbackInfo ci) {
        MarkRotation rotation = (MarkRotation) mark;
        // nanoTime modulo 15 seconds gives 0 to 15 seconds, times 24 gives 0 to 360 degrees, one
        // full turn every 15 seconds; 7.5 seconds into the cycle gives 180 degrees.
        float angle = (float) (System.nanoTime() % 15000000000L) / 1.0E9F * 24.0F;
        // With both flags set, the Y rotation is applied before the X rotation.
        if (rotation.symebex$horizontal()) pose.mulPose(Axis.YP.rotationDegrees(angle));
        if (rotation.symebex$vertical()) pose.mulPose(Axis.XP.rotationDegrees(angle));
    }

    @Redirect(
        method = "render",
        at = @At(
            value = "INVOKE",
            target = "Lnoppes/npcs/shared/client/model/Model2DRenderer;render(Lnet/minecraft/resources/ResourceLocation;Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V"
        ),
        require = 1
    )
    private static void symebex$texture(Model2DRenderer model, ResourceLocation texture, PoseStack pose,
                                         VertexConsumer consumer, int light, int overlay, float red, float green,
                                         float blue, float alpha, LivingEntity entity, PoseStack originalPose,
                                         MultiBufferSource buffer, int packedLight, MarkData.Mark mark) {
        // The trailing parameters are render's own arguments, captured so the mark and buffer
        // source are at hand.
        ResourceLocation location = MarkTypes.texture(mark.type, texture);
        // The consumer passed in is ignored, and a new one is taken for entityCutout of the
        // resolved texture, so the bound texture matches the one drawn.
        model.render(location, pose, buffer.getBuffer(RenderType.entityCutout(location)), light, overlay, red, green, blue, alpha);
    }
}
