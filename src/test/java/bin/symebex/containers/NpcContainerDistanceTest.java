package bin.symebex.containers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import noppes.npcs.containers.ContainerNpcInterface;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class NpcContainerDistanceTest {
    @Test
    void stillValidWithinEightBlocksHorizontallyOfTheOpeningPosition() {
        ServerPlayer player = TestHost.player(TestHost.startServer(), "Steve", 0);
        player.teleportTo(0, 64, 0);
        ContainerNpcInterface menu = new ContainerNpcInterface(null, 1, player.getInventory()) {};
        player.teleportTo(6, 90, 5);
        assertTrue(menu.stillValid(player));
        player.teleportTo(6, 64, 6);
        assertFalse(menu.stillValid(player));
    }
}
