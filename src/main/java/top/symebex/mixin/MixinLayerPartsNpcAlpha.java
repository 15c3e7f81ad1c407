/*
 * Wraps each part render call inside renderPart, and the redirect must match five call sites. For
 * NPCs whose display visibility is 2, the part draws through NpcAlphaVertexConsumer. A
 * PartTransform attached to the part data shifts and scales the part before it renders.
 */
package top.symebex.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.client.layer.LayerParts;
import noppes.npcs.client.parts.MpmPartAbstractClient;
import noppes.npcs.client.parts.MpmPartData;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import top.symebex.client.NpcAlphaVertexConsumer;
import top.symebex.model.PartTransform;

@Mixin(value = LayerParts.class, remap = false)
public abstract class MixinLayerPartsNpcAlpha {

    @Redirect(
        method = "renderPart",
        at = @At(
            value = "INVOKE",
            target = "Lnoppes/npcs/client/parts/MpmPartAbstractClient;render(Lnoppes/npcs/client/parts/MpmPartData;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/entity/LivingEntity;)V"
        ),
        require = 5
    )
    private static void symebex$partAlpha(MpmPartAbstractClient part, MpmPartData part_data, PoseStack pose, MultiBufferSource buffer, int light, LivingEntity entity) {
        // Other entities keep the original buffer source untouched.
        MultiBufferSource input = buffer;
        if (entity instanceof EntityNPCInterface npc && npc.display.getVisible() == 2) {
            // The buffer source is wrapped lazily, so each render type the part asks for is
            // fetched from the original source and then wrapped.
            input = type -> new NpcAlphaVertexConsumer(buffer.getBuffer(type));
        }
        PartTransform transform = ((PartTransform.Access) part_data).symebex$partTransform();
        // An identity transform skips the push and pop.
        if (transform.isIdentity()) {
            part.render(part_data, pose, input, light, entity);
            return;
        }
        pose.pushPose();
        try {
            // Slots 3 to 5 hold the offset in sixteenths of a block and slots 0 to 2 the scale; an
            // offset of 8 moves the part half a block. Translating before scaling keeps the offset
            // from being scaled.
            pose.translate(transform.get(3) / 16.0F, transform.get(4) / 16.0F, transform.get(5) / 16.0F);
            pose.scale(transform.get(0), transform.get(1), transform.get(2));
            part.render(part_data, pose, input, light, entity);
        } finally {
            pose.popPose();
        }
    }
}
