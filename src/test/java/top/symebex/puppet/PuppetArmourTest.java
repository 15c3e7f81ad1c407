/*
 * Renders a worn leather helmet on an NPC with a puppet job through the vanilla humanoid armour
 * layer. The puppet's helmet part config must move the head of the armour model. The config gets
 * an offset of -2 and an X rotation. The checks expect these to land on the outer armour model's
 * head on top of the wearer's head pose.
 */
package top.symebex.puppet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.roles.JobPuppet;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class PuppetArmourTest {
    /**
     * Builds a HumanoidModel from empty parts under the seven names its constructor looks up,
     * which is enough to render with no geometry.
     */
    private static HumanoidModel<LivingEntity> model() {
        Map<String, ModelPart> parts = new HashMap<>();
        for (String name : List.of("head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg")) {
            parts.put(name, new ModelPart(List.of(), Map.of()));
        }
        return new HumanoidModel<>(new ModelPart(List.of(), parts));
    }

    @Test
    void aPuppetsHelmetOffsetsAndRotationMoveTheWornHelmet() {
        EntityCustomNpc npc = TestHost.npc(TestHost.startServer().overworld(), 0, 64, 0);
        npc.advanced.setJob(9);
        npc.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
        JobPuppet.PartConfig helmet = ((JobPuppetAccessor) npc.job).symebex$getHelmet();
        ((PartConfigAccessor) helmet).symebex$setOffsetY(-2);
        helmet.rotationX = 0.5F;

        HumanoidModel<LivingEntity> wearer = model(), inner = model(), outer = model();
        // The wearer's head y of 1 plus the helmet offset of -2 gives the -1 expected on the outer
        // model.
        wearer.head.y = 1;
        new HumanoidArmorLayer<>(new RenderLayerParent<LivingEntity, HumanoidModel<LivingEntity>>() {
            public HumanoidModel<LivingEntity> getModel() { return wearer; }
            public ResourceLocation getTextureLocation(LivingEntity entity) { return null; }
        }, inner, outer).render(new PoseStack(), null, 0, npc, 0, 0, 0, 0, 0, 0);

        assertEquals(-1, outer.head.y);
        // A tolerance of 1e-6 absorbs float rounding of pi/2.
        assertEquals((float) Math.PI / 2, outer.head.xRot, 1e-6);
    }
}
