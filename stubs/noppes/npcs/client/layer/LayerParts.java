// Stand-in for the NPC mod's LayerParts: only what this project uses.
package noppes.npcs.client.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import noppes.npcs.client.parts.MpmPartAbstractClient;
import noppes.npcs.client.parts.MpmPartData;

// Draws a custom NPC's added model parts, each at the body part it belongs to.
public class LayerParts extends LayerInterface {
    @Override
    protected void render(PoseStack pose, MultiBufferSource buffer, int light, float partialTicks) {
        for (MpmPartData data : npc.modelData.mpmParts) {
            MpmPartAbstractClient part = MpmPartAbstractClient.get(data.partId);
            if (part != null) {
                renderPart(part, data, pose, buffer, light, npc);
            }
        }
    }

    // Moves to the body part and draws the part there.
    private static void renderPart(MpmPartAbstractClient part, MpmPartData data, PoseStack pose,
            MultiBufferSource buffer, int light, LivingEntity entity) {
        pose.pushPose();
        switch (part.bodyPart) {
            case 0 -> part.render(data, pose, buffer, light, entity);
            case 1 -> {
                pose.translate(0.0F, 0.0F, 0.0F);
                part.render(data, pose, buffer, light, entity);
            }
            case 2 -> {
                pose.translate(0.3125F, 0.125F, 0.0F);
                part.render(data, pose, buffer, light, entity);
            }
            case 3 -> {
                pose.translate(-0.3125F, 0.125F, 0.0F);
                part.render(data, pose, buffer, light, entity);
            }
            default -> {
                pose.translate(0.0F, 0.75F, 0.0F);
                part.render(data, pose, buffer, light, entity);
            }
        }
        pose.popPose();
    }
}
