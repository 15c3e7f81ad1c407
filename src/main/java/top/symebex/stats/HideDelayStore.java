/*
 * Holds one integer delay per DataStats in a lock-guarded WeakHashMap, defaulting to 5 when absent
 * and clamped to 0..1200 on every write, and reloads it from the stats NBT.
 */
package top.symebex.stats;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.entity.data.DataStats;

/** 按 stats 暂存的隐藏延迟。 */
public final class HideDelayStore {
    public static final int DEFAULT_DELAY = 5;
    public static final int MAX_DELAY = 20 * 60;

    private static final Map<DataStats, Integer> DELAYS = new WeakHashMap<>();
    private static final Object LOCK = new Object();

    private HideDelayStore() {
    }

    public static int get(DataStats stats) {
        if (stats == null) return DEFAULT_DELAY;
        synchronized (LOCK) {
            return DELAYS.getOrDefault(stats, DEFAULT_DELAY);
        }
    }

    public static void put(DataStats stats, int delay) {
        if (stats == null) return;
        synchronized (LOCK) {
            // Out-of-range values are clamped rather than rejected: 5000 stores 1200 and -3 stores
            // 0.
            DELAYS.put(stats, Math.max(0, Math.min(MAX_DELAY, delay)));
        }
    }

    public static void clear(DataStats stats) {
        if (stats == null) return;
        synchronized (LOCK) {
            DELAYS.remove(stats);
        }
    }

    public static void read(DataStats stats, CompoundTag tag) {
        // Tag type 99 matches any numeric tag; a missing key stores the default explicitly instead
        // of clearing the entry.
        put(stats, tag.contains("SymeBexHideDelay", 99) ? tag.getInt("SymeBexHideDelay") : DEFAULT_DELAY);
    }
}
