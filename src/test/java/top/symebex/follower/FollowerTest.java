/*
 * Tests hiring and dismissing followers on a test server. Two emerald-priced follower NPCs are set
 * up, and their custom messages are copied from one role to the other through save and load. Steve
 * then buys both under a hire cap of one, and Alex and Steve each send a dismiss packet for the
 * first. The second hire must be refused with the "full" line sent to Steve, and only the owner's
 * dismiss may release the follower and send its "bye" line, with @p replaced by the player's name.
 */
package top.symebex.follower;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bin.cnpcplus.config.CnpcPlusConfig;
import bin.cnpcplus.follower.network.PacketFollowerDismiss;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.packets.server.SPacketFollowerHire;
import noppes.npcs.roles.RoleFollower;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class FollowerTest {
    /**
     * Spawns an NPC at the given x and gives it role 2. The role is cast to RoleFollower, so the
     * test fails here if that id stops giving a follower. Slot 0 of the rates gets one emerald as
     * the hire price.
     */
    private static RoleFollower follower(ServerLevel level, double x) {
        EntityCustomNpc npc = TestHost.npc(level, x, 64, 0.5);
        npc.advanced.setRole(2);
        RoleFollower role = (RoleFollower) npc.role;
        role.rates.setItem(0, new ItemStack(Items.EMERALD));
        return role;
    }

    private static String lastMessage(ServerPlayer player) {
        return player.receivedMessages.get(player.receivedMessages.size() - 1).getString();
    }

    @Test
    void hiringStopsAtTheCapAndTheOwnerDismissesTheFollowerWhoSaysItsLine() {
        MinecraftServer server = TestHost.startServer();
        ServerLevel level = server.overworld();
        ServerPlayer steve = TestHost.player(server, "Steve", 0);
        ServerPlayer alex = TestHost.player(server, "Alex", 0);
        RoleFollower first = follower(level, 0.5);
        RoleFollower second = follower(level, 2.5);
        // Messages set in the follower setup travel with the role's save.
        FollowerMessages.put(first, new FollowerMessages.Settings("Full, @p", "Bye, @p"));
        second.load(first.save(new CompoundTag()));
        assertEquals(FollowerMessages.get(first), FollowerMessages.get(second));

        // The cap is shared config, so the finally block puts it back to 30 even if a hire throws,
        // and later tests on the same server never see a cap of one.
        CnpcPlusConfig.MAX_HIRED_NPCS.set(1);
        SimpleContainer payment = new SimpleContainer(new ItemStack(Items.EMERALD));
        try {
            SPacketFollowerHire.followerBuy(first, new SimpleContainer(new ItemStack(Items.EMERALD)), steve, first.npc);
            SPacketFollowerHire.followerBuy(second, payment, steve, second.npc);
        } finally {
            CnpcPlusConfig.MAX_HIRED_NPCS.set(30);
        }
        assertTrue(first.hasOwner());
        assertFalse(second.hasOwner());
        // The payment container started with one emerald and still holds one, so the refused hire
        // took nothing.
        assertEquals(1, payment.getItem(0).getCount());
        assertEquals(second.npc.getName().getString() + ": Full, Steve", lastMessage(steve));

        // clientPlayer is set before each send so that the dismiss goes out as that player. Alex
        // never hired the follower, so his request must leave it owned.
        PacketDistributor.clientPlayer = alex;
        PacketDistributor.sendToServer(new PacketFollowerDismiss(first.npc.getId()));
        assertTrue(first.hasOwner());
        PacketDistributor.clientPlayer = steve;
        PacketDistributor.sendToServer(new PacketFollowerDismiss(first.npc.getId()));
        assertFalse(first.hasOwner());
        assertEquals(first.npc.getName().getString() + ": Bye, Steve", lastMessage(steve));
    }
}
