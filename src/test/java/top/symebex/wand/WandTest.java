/*
 * Drives the wand features through a TestHost server and client: the NPC list screen, the global
 * freeze, the cloner's copy into the spawner screen with its riders toggle, and the hitbox and
 * path overlays. Packets are checked through the SENT and FAILURES lists recorded by
 * PacketDistributor, and drawing through the running BufferUploader.drawnVertices counter, so each
 * check compares a payload or count taken before and after an action. Static state outlives each
 * test, which is why the first test clears CustomNpcs.FreezeNPCs, the second turns the hitbox
 * setting back on, and closeClient runs after every test.
 */
package top.symebex.wand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import bin.cnpcplus.config.CnpcPlusConfig;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import noppes.npcs.CustomEntities;
import noppes.npcs.CustomItems;
import noppes.npcs.CustomNpcs;
import noppes.npcs.client.ClientProxy;
import noppes.npcs.client.gui.GuiNpcMobSpawnerAdd;
import noppes.npcs.constants.EnumGuiType;
import noppes.npcs.controllers.ServerCloneController;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.server.SPacketRemoteFreeze;
import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import top.symebex.clone.CloneMounts;
import top.symebex.testhost.TestHost;
import top.symebex.wand.client.GuiWandNpcList;
import top.symebex.wand.client.WandHitboxOverlay;
import top.symebex.wand.client.WandPathOverlay;
import top.symebex.wand.network.WandNpcPacket;

class WandTest {
    /**
     * Opens the TestHost client for the player and puts the client-side player at height 64 on the
     * origin, near the NPCs placed at x 2 and x 3.
     */
    private static Minecraft client(ServerPlayer player) {
        Minecraft mc = TestHost.client(player);
        mc.player.moveTo(0, 64, 0);
        return mc;
    }

    // Later tests start with no client screen, player or level.
    @AfterEach
    void closeClient() {
        TestHost.closeClient();
    }

    @Test
    void theWandListPreviewsTheChosenNpcAndFreezeAllAndCopyRidersReachTheServer() throws InterruptedException {
        // Reset first so getLast and the SENT filter below only see this test's packets.
        PacketDistributor.reset();
        MinecraftServer server = TestHost.startServer();
        // Only constructed; the instance is not kept.
        new ServerCloneController();
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 2, 64, 0);
        npc.display.setName("Guard");
        // Both players are level 4 and hold a wand, so both are expected as recipients of the
        // global freeze state.
        ServerPlayer op = TestHost.player(server, "Admin", 4);
        ServerPlayer other = TestHost.player(server, "Other", 4);
        op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CustomItems.wand));
        other.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CustomItems.wand));
        PacketDistributor.clientPlayer = op;
        Minecraft mc = client(op);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CustomItems.wand));

        // The remote NPC screen is the wand list; clicking the first row asks for that NPC's preview.
        mc.setScreen(ClientProxy.getGui(EnumGuiType.NpcRemote, null, null));
        GuiWandNpcList list = (GuiWandNpcList) mc.screen;
        // Each row name maps to the entity id that the preview request must carry.
        list.setData(new Vector<>(List.of("Guard")), Map.of("Guard", npc.getId()));
        // The click point is an offset from the screen's top-left corner that lands on the first
        // row.
        list.mouseClicked(list.guiLeft + 130, list.guiTop + 36, 0);
        // getLast takes the newest recorded Snapshot, the one caused by the click.
        WandNpcPacket.Snapshot preview = TestHost.sent(WandNpcPacket.Snapshot.class).getLast();
        assertEquals(npc.getId(), preview.entityId());
        assertEquals("Guard", preview.data().getString("Name"));
        assertEquals("customnpcs:customnpc", preview.data().getString("SymeBexPreviewType"));

        // Read before the freeze so the handler's effect shows as a rise of exactly one.
        long epoch = WandFreezeState.get(server).epoch();
        PacketServerBasic.handle(new SPacketRemoteFreeze(), server, op);
        assertEquals(epoch + 1, WandFreezeState.get(server).epoch());
        // Only global FreezeState payloads are kept, and their recipients must be op then other,
        // in that order.
        List<PacketDistributor.Sent> states = PacketDistributor.SENT.stream()
                .filter(s -> s.payload() instanceof WandNpcPacket.FreezeState state && state.global()).toList();
        assertEquals(List.of(op, other), states.stream().map(PacketDistributor.Sent::player).toList());
        // Cleared because the flag is static and would carry into later tests.
        CustomNpcs.FreezeNPCs = false;

        // With the cloner the list copies the chosen NPC into the spawner screen, whose riders toggle is stored on the item.
        op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CustomItems.cloner));
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CustomItems.cloner));
        mc.setScreen(ClientProxy.getGui(EnumGuiType.NpcRemote, null, null));
        list = (GuiWandNpcList) mc.screen;
        list.setData(new Vector<>(List.of("Guard")), Map.of("Guard", npc.getId()));
        list.mouseClicked(list.guiLeft + 130, list.guiTop + 36, 0);
        // Button 0 of the list must open the spawner screen, which the cast below relies on.
        TestHost.press(list.getButton(0));
        GuiNpcMobSpawnerAdd spawner = (GuiNpcMobSpawnerAdd) mc.screen;
        // Riders are copied unless the item says otherwise; the toggle turns that off.
        TestHost.press(spawner.getButton(90));
        // copyRiders reads op's server-side item, so the toggle pressed on the client must have
        // reached the server.
        assertFalse(CloneMounts.copyRiders(op.getMainHandItem()));
        assertTrue(spawner.getButton(0).active);
        assertTrue(PacketDistributor.FAILURES.isEmpty(), PacketDistributor.FAILURES.toString());
    }

    @Test
    void theOverlaysDrawOnlyWhileAWandIsHeld() {
        MinecraftServer server = TestHost.startServer();
        Minecraft mc = client(TestHost.player(server, "Viewer", 4));
        // The NPC goes into the client level at x 3 with a two-point path from x 3 to x 9 for the
        // path overlay.
        EntityCustomNpc npc = new EntityCustomNpc(CustomEntities.entityCustomNpc, mc.level);
        npc.moveTo(3, 64, 0);
        npc.ais.setMovingPath(List.of(new int[] {3, 64, 0}, new int[] {9, 64, 0}));
        mc.level.addEntity(npc);
        // Identity matrices and DeltaTracker.ZERO are enough because the checks count vertices,
        // not positions.
        RenderLevelStageEvent event = new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES,
                new PoseStack(), new Matrix4f(), new Matrix4f(), 0, DeltaTracker.ZERO, new Camera());
        long before = BufferUploader.drawnVertices;
        WandHitboxOverlay.render(event);
        WandPathOverlay.render(event);
        // Without a wand in hand neither overlay adds a vertex.
        assertEquals(before, BufferUploader.drawnVertices);

        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CustomItems.wand));
        WandHitboxOverlay.render(event);
        // One outlined box: 12 edges of two vertices.
        assertEquals(before + 24, BufferUploader.drawnVertices);
        WandPathOverlay.render(event);
        // Only a rise is required, since the path's vertex count depends on how the path is drawn.
        assertTrue(BufferUploader.drawnVertices > before + 24);

        // The setting is global, so the finally block turns it back on for later tests.
        CnpcPlusConfig.WAND_HITBOX_OVERLAY.set(false);
        try {
            long shown = BufferUploader.drawnVertices;
            WandHitboxOverlay.render(event);
            // The wand is still held, so the unchanged count comes from the setting alone.
            assertEquals(shown, BufferUploader.drawnVertices);
        } finally {
            CnpcPlusConfig.WAND_HITBOX_OVERLAY.set(true);
        }
    }
}
