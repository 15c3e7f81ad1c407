/*
 * Checks the NPC hitbox API. A hitbox stored under "SymeBexHitbox" in the display data sets the
 * entity's dimensions and bounding box. Every edit raises a revision counter. Registered
 * final-dimension modifiers are applied by priority and stop applying once their registrations
 * close. The NPC renderer also scales its shadow radius by the stored shadow scale.
 */
package top.symebex.api.hitbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import noppes.npcs.client.renderer.RenderNPCInterface;
import noppes.npcs.entity.EntityCustomNpc;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class NpcHitboxTest {
    /**
     * This does what the display editor does: it saves the display tag, adds the hitbox compound
     * and reads the tag back. refreshDimensions then rebuilds the bounding box from the new size.
     */
    private static void editHitbox(EntityCustomNpc npc, float length, float width, float height) {
        CompoundTag display = npc.display.save(new CompoundTag());
        CompoundTag box = new CompoundTag();
        box.putFloat("Length", length);
        box.putFloat("Width", width);
        box.putFloat("Height", height);
        display.put("SymeBexHitbox", box);
        npc.display.readToNBT(display);
        npc.refreshDimensions();
    }

    @Test
    void displayHitboxSetsDimensionsModifiersApplyByPriorityAndEditsBumpTheRevision() {
        EntityCustomNpc npc = TestHost.npc(TestHost.startServer().overworld(), 0.5, 64, 0.5);
        editHitbox(npc, 2, 4, 3);
        // Length 2, width 4 and height 3 give a size holding width 4, height 3 and length 2, in
        // that order.
        assertEquals(new NpcHitboxSize(4, 3, 2), NpcHitboxApi.getEffectiveHitboxSize(npc, Pose.STANDING));
        assertEquals(4, npc.getDimensions(Pose.STANDING).width());
        assertEquals(3, npc.getDimensions(Pose.STANDING).height());
        // The NPC stands at x 0.5, z 0.5 and y 64. Width 4 gives x from -1.5 to 2.5, height 3
        // gives y from 64 to 67, and length 2 gives z from -0.5 to 1.5.
        assertEquals(new AABB(-1.5, 64, -0.5, 2.5, 67, 1.5), npc.getBoundingBox());

        long revision = NpcHitboxApi.getHitboxRevision(npc);
        // Any edit, of one value or of all three, makes the revision strictly greater than before.
        editHitbox(npc, 2, 4, 5);
        long edited = NpcHitboxApi.getHitboxRevision(npc);
        assertTrue(edited > revision);
        editHitbox(npc, 1, 1, 1);
        assertTrue(NpcHitboxApi.getHitboxRevision(npc) > edited);

        NpcHitboxShape wide = new NpcHitboxShape(EntityDimensions.scalable(6, 1), new AABB(-3, 0, -0.5, 3, 1, 0.5));
        NpcHitboxShape narrow = new NpcHitboxShape(EntityDimensions.scalable(0.5F, 1), new AABB(-0.25, 0, -0.25, 0.25, 1, 0.25));
        // With both modifiers registered, the width is 6, so the shape of the priority-10 modifier
        // is the one kept over the priority-5 one.
        try (NpcHitboxApi.Registration late = NpcHitboxApi.registerFinalDimensionsModifier(
                     ResourceLocation.fromNamespaceAndPath("test", "wide"), 10, (n, pose, size, current) -> wide);
             NpcHitboxApi.Registration early = NpcHitboxApi.registerFinalDimensionsModifier(
                     ResourceLocation.fromNamespaceAndPath("test", "narrow"), 5, (n, pose, size, current) -> narrow)) {
            assertEquals(6, npc.getDimensions(Pose.STANDING).width());
        }
        // Closing the try releases both registrations, and the width returns to 1 from the last
        // edit.
        assertEquals(1, npc.getDimensions(Pose.STANDING).width());
    }

    @Test
    void npcRendererScalesItsShadowByTheNpcsShadowScale() throws Exception {
        Level level = TestHost.startServer().overworld();
        EntityCustomNpc full = TestHost.npc(level, 0.5, 64, 0.5);
        EntityCustomNpc half = TestHost.npc(level, 4.5, 64, 0.5);
        // The display editor's save with the shadow scale at 0.5.
        CompoundTag display = half.display.save(new CompoundTag());
        CompoundTag box = new CompoundTag();
        box.putFloat("ShadowScale", 0.5F);
        display.put("SymeBexHitbox", box);
        half.display.readToNBT(display);

        // shadowRadius is a private field of EntityRenderer, so it is read by reflection after
        // each render.
        RenderNPCInterface<EntityCustomNpc> renderer = new RenderNPCInterface<>(new EntityRendererProvider.Context(null, null, null, null));
        Field shadowRadius = EntityRenderer.class.getDeclaredField("shadowRadius");
        shadowRadius.setAccessible(true);
        // The half-scale NPC is rendered first and its radius read at once, because rendering the
        // full NPC overwrites the same field.
        renderer.render(half, 0, 0, new PoseStack(), null, 0);
        float halfRadius = shadowRadius.getFloat(renderer);
        renderer.render(full, 0, 0, new PoseStack(), null, 0);
        assertTrue(halfRadius > 0);
        assertEquals(shadowRadius.getFloat(renderer) / 2, halfRadius);
    }
}
