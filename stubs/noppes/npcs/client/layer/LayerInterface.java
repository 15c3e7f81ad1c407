// Stand-in for the NPC mod's LayerInterface: only what this project uses.
package noppes.npcs.client.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import noppes.npcs.entity.EntityCustomNpc;

// A render layer drawn over a custom NPC's model, faded out like the NPC when it is invisible.
public abstract class LayerInterface {
    protected EntityCustomNpc npc;

    public void render(PoseStack pose, MultiBufferSource buffer, int light, EntityCustomNpc npc, float partialTicks) {
        this.npc = npc;
        render(pose, buffer, light, partialTicks);
    }

    protected abstract void render(PoseStack pose, MultiBufferSource buffer, int light, float partialTicks);

    protected float alpha() {
        return npc != null && npc.display.getVisible() == 1 ? 0.15F : 1.0F;
    }
}
