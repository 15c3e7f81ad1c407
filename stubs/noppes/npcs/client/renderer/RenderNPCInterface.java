// Stand-in for the NPC mod's RenderNPCInterface: only what this project uses.
package noppes.npcs.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import noppes.npcs.entity.EntityNPCInterface;

// Draws an NPC. One renderer draws every NPC of its type, so each NPC's shadow is sized to it.
public class RenderNPCInterface<T extends EntityNPCInterface> extends EntityRenderer<T> {
    public RenderNPCInterface(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(T npc, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight) {
        // Half a block at the default size 5.
        shadowRadius = npc.display.getSize() / 10.0F;
        super.render(npc, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(T npc) {
        return npc.textureLocation;
    }
}
