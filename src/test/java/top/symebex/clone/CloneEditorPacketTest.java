/*
 * Drives the clone editor through its packets. A cloner-holding player at permission level 0 gets
 * an empty reply and no editing NPC, while one at level 4 gets an opening reply for a backup named
 * after the clone with "+" added. That backup's NPC becomes the player's editingNpc, so edits made
 * to it are what the later Close packet saves. A Close carrying the same 7 as the opening request
 * stores them under the backup name only, leaves the original clone as it was and clears
 * editingNpc.
 */
package top.symebex.clone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import noppes.npcs.CustomItems;
import noppes.npcs.controllers.ServerCloneController;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class CloneEditorPacketTest {
    @Test
    void operatorEditsABackupOfAServerCloneAndClosingSavesIt() {
        PacketDistributor.reset();
        MinecraftServer server = TestHost.startServer();
        ServerCloneController controller = new ServerCloneController();
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 0, 64, 0);
        npc.display.setName("Guard");
        TestHost.saveClone(controller, npc, "guard");

        ServerPlayer visitor = TestHost.player(server, "Visitor", 0);
        visitor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CustomItems.cloner));
        PacketDistributor.clientPlayer = visitor;
        PacketDistributor.sendToServer(new CloneEditorPacket(3, true, false, 1, "guard", null));
        // A refused request still gets a reply, with null data, which is why getLast finds one
        // here.
        assertNull(TestHost.sent(CloneEditorPacket.Reply.class).getLast().data());
        assertNull(PlayerData.get(visitor).editingNpc);

        ServerPlayer op = TestHost.player(server, "Admin", 4);
        op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CustomItems.cloner));
        PacketDistributor.clientPlayer = op;
        PacketDistributor.sendToServer(new CloneEditorPacket(7, true, false, 1, "guard", null));
        CloneEditorPacket.Reply opened = TestHost.sent(CloneEditorPacket.Reply.class).getLast();
        assertTrue(opened.opening());
        assertEquals("guard+", opened.name());
        assertEquals("Guard", opened.data().getString("Name"));
        EntityNPCInterface editing = PlayerData.get(op).editingNpc;
        // The backup is stored as soon as the editor opens, before any edit is made.
        assertNotNull(controller.getCloneData(null, "guard+", 1));

        editing.display.setName("Captain");
        PacketDistributor.sendToServer(new CloneEditorPacket.Close(7));
        CloneEditorPacket.Reply closed = TestHost.sent(CloneEditorPacket.Reply.class).getLast();
        assertEquals(false, closed.opening());
        assertEquals("Captain", closed.data().getString("Name"));
        assertEquals("Captain", controller.getCloneData(null, "guard+", 1).getString("Name"));
        // The original still holds "Guard", so only the backup took the edit.
        assertEquals("Guard", controller.getCloneData(null, "guard", 1).getString("Name"));
        assertNull(PlayerData.get(op).editingNpc);
    }
}
