/*
 * Checks that an inventory edit commit changes the sender's slots only when the sender is an
 * operator on an integrated server. The same two-entry commit is sent three times through
 * PacketDistributor, with clientPlayer choosing the sender, and the slots are read back after each
 * send. At the end PacketDistributor.FAILURES must still be empty.
 */
package top.symebex.villagertrade.network;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

import top.symebex.testhost.TestHost;

class PacketEditInventoryCommitTest {
    private static ServerPlayer commit(MinecraftServer server, String name, int opLevel) {
        ServerPlayer player = TestHost.player(server, name, opLevel);
        // Set before sending, since sendToServer delivers the payload as coming from clientPlayer.
        PacketDistributor.clientPlayer = player;
        // Slot 3 is read back from items and slot 40 from offhand.get(0), so the apple is expected
        // in the offhand.
        PacketDistributor.sendToServer(new PacketEditInventoryCommit(List.of(
                new PacketEditInventoryCommit.Entry(3, new ItemStack(Items.DIAMOND, 5)),
                new PacketEditInventoryCommit.Entry(40, new ItemStack(Items.APPLE)))));
        return player;
    }

    @Test
    void operatorOnAnIntegratedServerSetsTheNamedSlotsAndNobodyElseDoes() throws Exception {
        PacketDistributor.reset();
        TestHost.mod();
        IntegratedServer integrated = new IntegratedServer(Files.createTempDirectory("symebex-world"));
        ServerLifecycleHooks.setCurrentServer(integrated);
        ServerPlayer op = commit(integrated, "Op", 2);
        assertTrue(op.getInventory().items.get(3).is(Items.DIAMOND) && op.getInventory().offhand.get(0).is(Items.APPLE));

        // Op level 0 leaves slot 3 empty on the same integrated server.
        assertTrue(commit(integrated, "Guest", 0).getInventory().items.get(3).isEmpty());
        // The server from TestHost.startServer is not the integrated one, and even level 2 changes
        // nothing there.
        assertTrue(commit(TestHost.startServer(), "Op", 2).getInventory().items.get(3).isEmpty());
        assertTrue(PacketDistributor.FAILURES.isEmpty(), PacketDistributor.FAILURES::toString);
    }
}
