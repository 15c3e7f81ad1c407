// Stand-in for the NPC mod's MpmPartAbstractClient: only what this project uses.
package noppes.npcs.client.parts;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

// The client renderer of a kind of model part, attached to one body part (0 head, 1 body,
// 2 left arm, 3 right arm, 4 legs). Drawing is a no-op here.
public class MpmPartAbstractClient {
    public static final Map<ResourceLocation, MpmPartAbstractClient> PARTS = new HashMap<>();

    public final ResourceLocation id;
    public final int bodyPart;

    public MpmPartAbstractClient(ResourceLocation id, int bodyPart) {
        this.id = id;
        this.bodyPart = bodyPart;
    }

    public static MpmPartAbstractClient get(ResourceLocation id) {
        return PARTS.get(id);
    }

    public void render(MpmPartData data, PoseStack pose, MultiBufferSource buffer, int light, LivingEntity entity) {
    }
}
