/*
 * Checks that a spawner NPC set to spawn its whole batch at once records a next spawn time 100
 * game ticks ahead, spawns nothing before that time even when its batch is gone, and spawns a full
 * new batch once the time has passed. A minion clone is saved under "minion" and its own entity
 * discarded, so every minion counted afterwards was made by the spawner.
 */
package bin.cnpcplus.spawner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import noppes.npcs.controllers.ServerCloneController;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.roles.JobSpawner;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class SpawnDelayStoreTest {
    @Test
    void anAllAtOnceSpawnerWaitsForItsNextTimeBeforeTheNextBatch() {
        MinecraftServer server = TestHost.startServer();
        ServerLevel level = server.overworld();
        ServerCloneController controller = new ServerCloneController();
        EntityCustomNpc minion = TestHost.npc(level, 0, 64, 0);
        TestHost.saveClone(controller, minion, "minion");
        minion.discard();

        EntityCustomNpc boss = TestHost.npc(level, 0, 64, 0);
        // The assertion after the first update expects the stored next time to be exactly 100
        // ticks past the current game time for this respawn setting.
        boss.stats.respawnTime = 5;
        boss.advanced.setJob(6);
        // The cast relies on job id 6 having installed a JobSpawner.
        JobSpawner job = (JobSpawner) boss.job;
        job.spawnType = 1;
        job.doesntDie = true;
        // Two entries, in slots 0 and 3, both name the "minion" clone, which is why each batch is
        // expected to hold 2 entities.
        job.setJobCompound(0, 1, "minion");
        job.setJobCompound(3, 1, "minion");

        job.aiUpdateTask();
        assertEquals(2, job.spawned.size());
        assertEquals(level.getGameTime() + 100, SpawnDelayStore.getNextTime(job));
        // Removing the batch would allow a refill; the update that follows must still spawn 0
        // because the stored next time has not been reached.
        job.spawned.forEach(net.minecraft.world.entity.Entity::discard);
        job.spawned.clear();
        job.aiUpdateTask();
        assertEquals(0, job.spawned.size());

        // 100 ticks bring the game time up to the stored next time, so the following update spawns
        // both minions again.
        for (int i = 0; i < 100; i++) level.tick(() -> true);
        job.aiUpdateTask();
        assertEquals(2, job.spawned.size());
    }
}
