/*
 * Exercises preview requests for saved clones. A request names a clone and a request id, and the
 * server answers with a Snapshot carrying that id and bytes that ClonePreviewData.decode turns
 * into the clone's tag plus its entity type, or into null. A good name is read and answered on a
 * later server tick. A bad name is answered at once with nothing, and requests that come too soon
 * after the last read are dropped.
 */
package top.symebex.clone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import noppes.npcs.CustomItems;
import noppes.npcs.controllers.ServerCloneController;
import noppes.npcs.entity.EntityCustomNpc;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class ClonePreviewPacketTest {
    /**
     * Keeps every Snapshot sent so far whose request id matches, so answers to other requests are
     * ignored.
     */
    private static List<ClonePreviewPacket.Snapshot> snapshots(long request) {
        return TestHost.sent(ClonePreviewPacket.Snapshot.class).stream().filter(s -> s.request() == request).toList();
    }

    // Server ticks until the read for this request has been answered, or the rounds have passed.
    private static List<ClonePreviewPacket.Snapshot> tickUntilAnswered(MinecraftServer server, long request, int rounds)
            throws InterruptedException {
        // Stops as soon as one answer for the request is seen; each round waits 10 ms and then
        // runs one server tick, which is where answers arrive.
        for (int i = 0; i < rounds && snapshots(request).isEmpty(); i++) {
            Thread.sleep(10);
            server.tickServer(() -> true);
        }
        return snapshots(request);
    }

    @Test
    void aSavedCloneIsAnsweredOnALaterTickAndBadRequestsGetNothing() throws Exception {
        PacketDistributor.reset();
        MinecraftServer server = TestHost.startServer();
        ServerCloneController controller = new ServerCloneController();
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 0, 64, 0);
        npc.display.setName("Guard");
        TestHost.saveClone(controller, npc, "guard");
        ServerPlayer op = TestHost.player(server, "Admin", 4);
        op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CustomItems.wand));
        PacketDistributor.clientPlayer = op;
        PacketDistributor.sendToServer(new ClonePreviewPacket(0, 1, "guard", 1));
        // Nothing is sent while the request is handled; the answer waits for a tick.
        assertTrue(snapshots(1).isEmpty());
        List<ClonePreviewPacket.Snapshot> answer = tickUntilAnswered(server, 1, 300);
        CompoundTag preview = ClonePreviewData.decode(answer.getFirst().bytes());
        assertEquals("Guard", preview.getString("Name"));
        assertEquals("customnpcs:customnpc", preview.getString("SymeBexPreviewType"));

        PacketDistributor.sendToServer(new ClonePreviewPacket(1, 1, "../guard", 2));
        // No ticking is needed here: a name holding a path is answered at once, with bytes that
        // decode to null.
        assertNull(ClonePreviewData.decode(snapshots(2).getFirst().bytes()));
        // Within 150 ms of the last read, a request starts no read and is never answered.
        PacketDistributor.sendToServer(new ClonePreviewPacket(1, 1, "guard", 3));
        Thread.sleep(200);
        // The 200 ms wait and 20 ticks show that the request was dropped, not delayed.
        assertTrue(tickUntilAnswered(server, 3, 20).isEmpty());

        PacketDistributor.sendToServer(new ClonePreviewPacket(1, 1, "nobody", 4));
        // A name with no saved clone is answered on a tick, also with null data.
        assertNull(ClonePreviewData.decode(tickUntilAnswered(server, 4, 300).getFirst().bytes()));
    }
}
