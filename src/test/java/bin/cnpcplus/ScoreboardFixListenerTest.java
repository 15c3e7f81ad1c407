/*
 * Puts two NPCs on one scoreboard team, then discards one and unloads the other with its chunk.
 * The test expects the discarded NPC to be off the team while the unloaded one keeps its
 * membership.
 */
package bin.cnpcplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import noppes.npcs.entity.EntityCustomNpc;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class ScoreboardFixListenerTest {
    @Test
    void anNpcGoneForGoodLeavesItsTeamAndAnUnloadedOneKeepsIt() {
        MinecraftServer server = TestHost.startServer();
        Scoreboard scoreboard = server.getScoreboard();
        PlayerTeam guards = scoreboard.addPlayerTeam("guards");
        EntityCustomNpc gone = TestHost.npc(server.overworld(), 0, 64, 0);
        EntityCustomNpc unloaded = TestHost.npc(server.overworld(), 4, 64, 0);
        scoreboard.addPlayerToTeam(gone.getScoreboardName(), guards);
        scoreboard.addPlayerToTeam(unloaded.getScoreboardName(), guards);

        // discard removes the entity for good, unlike the UNLOADED_TO_CHUNK removal on the next
        // line, which must leave the team entry in place.
        gone.discard();
        unloaded.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);

        assertNull(scoreboard.getPlayersTeam(gone.getScoreboardName()));
        assertEquals(guards, scoreboard.getPlayersTeam(unloaded.getScoreboardName()));
    }
}
