package bin.cnpcplus.spawner;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import noppes.npcs.roles.JobSpawner;

/** The game time before which a spawner of the all-at-once type starts no new batch. */
public final class SpawnDelayStore {
    private static final Map<JobSpawner, Long> NEXT = Collections.synchronizedMap(new WeakHashMap<>());

    private SpawnDelayStore() {}

    /** 0 for a spawner that has not started a batch yet. */
    public static long getNextTime(JobSpawner job) {
        return NEXT.getOrDefault(job, 0L);
    }

    /** A batch started at gameTime: the next one waits the spawner NPC's respawn time (seconds). */
    public static void batchStarted(JobSpawner job, long gameTime) {
        NEXT.put(job, gameTime + Math.max(0, job.npc.stats.respawnTime) * 20L);
    }
}
