// Stand-in for the NPC mod's Model2DRenderer: only what this project uses.
package noppes.npcs.shared.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.resources.ResourceLocation;

// Draws a flat textured quad; rendering is a no-op here.
public class Model2DRenderer {
    public void render(ResourceLocation texture, PoseStack stack, VertexConsumer consumer, int light, int overlay,
            float red, float green, float blue, float alpha) {
    }
}
