/*
 * Checks the client-side bard range preview. Holding the NPC wand while a bard is nearby gives
 * exactly one shader instance, whose uniforms are sized from the bard's hitbox and its min and max
 * ranges, and an empty hand gives none. The client is closed after each test so the next one
 * starts without it.
 */
package bin.cnpcplus.bard.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import noppes.npcs.CustomItems;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.roles.JobBard;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import top.symebex.shader.ClasspathResources;
import top.symebex.shader.ShaderInstance;
import top.symebex.shader.client.ClientShaders;
import top.symebex.testhost.TestHost;

class BardRangeOverlayTest {
    @AfterEach
    void closeClient() {
        TestHost.closeClient();
    }

    @Test
    void aWandNearABardAsksForOneRangePreviewWithTheBardsRanges() {
        MinecraftServer server = TestHost.startServer();
        // The client's resource reload reads the preview's definition from the mod's assets.
        ClientShaders.MANAGER.reloadDefinitions(new ClasspathResources());
        Minecraft mc = TestHost.client(TestHost.player(server, "Listener", 0));
        EntityCustomNpc bard = TestHost.npc(mc.level, 3, 0, 0);
        JobBard job = new JobBard(bard);
        job.minRange = 10;
        job.maxRange = 21;
        bard.job = job;
        // This second NPC has no bard job, so the single expected preview must belong to the bard.
        TestHost.npc(mc.level, -3, 0, 0);

        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CustomItems.wand));
        List<ShaderInstance> previews = List.copyOf(BardRangeOverlay.instances());
        assertEquals(1, previews.size());
        ShaderInstance preview = previews.getFirst();
        assertEquals("symebex:post/bard_range", preview.getId());
        float halfWidth = bard.getBbWidth() / 2F, halfHeight = bard.getBbHeight() / 2F;
        // The horizontal half sizes add the full range to half the hitbox width. The expected
        // vertical padding is 5 for the minimum range of 10 and 10 for the maximum of 21.
        assertArrayEquals(new float[]{halfWidth + 10, halfHeight + 5, halfWidth + 10}, (float[]) preview.getUniform("StartHalfSize"), 1e-4F);
        assertArrayEquals(new float[]{halfWidth + 21, halfHeight + 10, halfWidth + 21}, (float[]) preview.getUniform("StopHalfSize"), 1e-4F);
        assertEquals(1F, preview.getUniform("ShowStop"));

        mc.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Emptying the hand removes the preview even though neither NPC has moved.
        assertTrue(BardRangeOverlay.instances().isEmpty());
    }
}
