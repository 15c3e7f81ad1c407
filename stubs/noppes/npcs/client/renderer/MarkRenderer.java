// Stand-in for the NPC mod's MarkRenderer: only what this project uses.
package noppes.npcs.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import noppes.npcs.controllers.data.MarkData;
import noppes.npcs.shared.client.model.Model2DRenderer;

// Draws a mark (question mark, exclamation mark...) above an entity in the mark's colour.
public class MarkRenderer {
    // The packed "no overlay" value of the overlay texture.
    private static final int NO_OVERLAY = 0xA0000;
    private static final Model2DRenderer MODEL = new Model2DRenderer();
    private static final ResourceLocation[] TEXTURES = {
            ResourceLocation.fromNamespaceAndPath("customnpcs", "textures/marks/question.png"),
            ResourceLocation.fromNamespaceAndPath("customnpcs", "textures/marks/question.png"),
            ResourceLocation.fromNamespaceAndPath("customnpcs", "textures/marks/exclamation.png"),
            ResourceLocation.fromNamespaceAndPath("customnpcs", "textures/marks/pointer.png"),
            ResourceLocation.fromNamespaceAndPath("customnpcs", "textures/marks/skull.png"),
            ResourceLocation.fromNamespaceAndPath("customnpcs", "textures/marks/cross.png"),
            ResourceLocation.fromNamespaceAndPath("customnpcs", "textures/marks/star.png")};

    public static void render(LivingEntity entity, PoseStack pose, MultiBufferSource buffer, int light, MarkData.Mark mark) {
        if (mark.type <= 0) {
            return;
        }
        // Types past the built-in ones draw the first texture.
        ResourceLocation texture = TEXTURES[mark.type < TEXTURES.length ? mark.type : 0];
        pose.pushPose();
        pose.translate(0.0F, entity.getBbHeight() + 0.6F, 0.0F);
        pose.scale(0.5F, 0.5F, 0.5F);
        float red = (mark.color >> 16 & 255) / 255f;
        float green = (mark.color >> 8 & 255) / 255f;
        float blue = (mark.color & 255) / 255f;
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutout(texture));
        MODEL.render(texture, pose, consumer, light, NO_OVERLAY, red, green, blue, 1.0F);
        pose.popPose();
    }
}
