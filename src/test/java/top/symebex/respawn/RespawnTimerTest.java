/*
 * Tests the game-clock respawn mode. With the config flag on, a killed NPC with a 10 second
 * respawn time counts 200 game ticks, and the count survives a save and reload of the entity. The
 * flag is reset in finally so later tests run with the default clock.
 */
package top.symebex.respawn;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bin.cnpcplus.config.CnpcPlusConfig;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import noppes.npcs.CustomEntities;
import noppes.npcs.entity.EntityCustomNpc;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class RespawnTimerTest {
    private static void ticks(ServerLevel level, int count) {
        // Each call advances the level by one game tick. The supplier reports that time is always
        // left.
        for (int i = 0; i < count; i++) level.tick(() -> true);
    }

    @Test
    void onTheGameClockAKilledNpcRespawnsAfterItsGameTicksAcrossSaveAndLoad() {
        MinecraftServer server = TestHost.startServer();
        CnpcPlusConfig.NPC_RESPAWN_GAME_CLOCK.set(true);
        try {
            ServerLevel level = server.overworld();
            EntityCustomNpc npc = TestHost.npc(level, 0, 64, 0);
            // 10 s is 200 game ticks; the whole test takes far less wall time than that.
            npc.stats.respawnTime = 10;
            npc.die(level.damageSources().generic());
            ticks(level, 100);
            assertTrue(npc.isKilled());

            // Saved after 100 ticks. The loaded copy must continue from there: at 100 + 90 = 190
            // it is still killed, and at 100 + 105 = 205 it is back. A count that restarted after
            // loading would need 200 more ticks and fail the last check.
            CompoundTag saved = npc.saveWithoutId(new CompoundTag());
            npc.discard();
            EntityCustomNpc loaded = new EntityCustomNpc(CustomEntities.entityCustomNpc, level);
            loaded.load(saved);
            level.addFreshEntity(loaded);
            ticks(level, 90);
            assertTrue(loaded.isKilled());
            ticks(level, 15);
            assertFalse(loaded.isKilled());
        } finally {
            CnpcPlusConfig.NPC_RESPAWN_GAME_CLOCK.set(false);
        }
    }
}
