/*
 * Registers a noppes command whose requirement admits only players or level-4 sources, and records
 * each source that runs it. The test runs the command from a non-player source at a block position
 * with level 2, then again from the same source lowered to level 0. It expects exactly one run,
 * from the level-2 source, so that source must get through though it is neither a player nor level
 * 4.
 */
package bin.cnpcplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class NoppesCommandBlockAccessTest {
    @Test
    void aCommandBlockRunsNoppesAndALevelZeroSourceStillCannot() {
        MinecraftServer server = TestHost.startServer();
        List<CommandSourceStack> ran = new ArrayList<>();
        // The NPC mod's command: its permitted players and the console.
        server.getCommands().getDispatcher().register(Commands.literal("noppes")
                .requires(s -> s.getPlayer() != null || s.hasPermission(4))
                .then(Commands.literal("ping").executes(c -> {
                    ran.add(c.getSource());
                    return 1;
                })));
        Vec3 block = new Vec3(10.5, 64.5, -3.5);
        // CommandSource.NULL, the block's position, permission level 2 and a null entity make up
        // the command-block source.
        CommandSourceStack commandBlock = new CommandSourceStack(CommandSource.NULL, block, Vec2.ZERO,
                server.overworld(), 2, "@", Component.literal("@"), server, null);

        server.getCommands().performPrefixedCommand(commandBlock, "noppes ping");
        // withPermission(0) gives the same source at level 0; this run must not reach the
        // executor.
        server.getCommands().performPrefixedCommand(commandBlock.withPermission(0), "noppes ping");

        assertEquals(1, ran.size());
        // The position shows the one recorded run came from the level-2 source at the block.
        assertEquals(block, ran.get(0).getPosition());
    }
}
