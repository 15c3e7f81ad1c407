/*
 * Holds two kinds of per-object state under one lock. The first is a configured spin speed per
 * axis for each DataRanged, saved to and loaded from three float keys. The second is a running
 * angle per axis for each projectile. advanceAngles adds each tick's deltas and keeps the prior
 * values, and angleOf blends prior and current values by a partial tick for smooth drawing. Both
 * maps use weak keys, so entries drop once their owner is no longer referenced.
 */
package top.symebex.ranged;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.entity.EntityProjectile;
import noppes.npcs.entity.data.DataRanged;

/**
 * Stores independent per-axis spin for NPC projectiles outside {@link DataRanged},
 * along with the per-projectile visual angles.
 */
public final class RangedSpinStore {
    public static final int AXIS_X = 0;
    public static final int AXIS_Y = 1;
    public static final int AXIS_Z = 2;
    public static final String NBT_KEY_X = "SymeBexSpinSpeed";
    public static final String NBT_KEY_Y = "SymeBexSpinSpeedY";
    public static final String NBT_KEY_Z = "SymeBexSpinSpeedZ";
    public static final float MAX_SPIN = 1000.0f;

    private static final String[] NBT_KEYS = {NBT_KEY_X, NBT_KEY_Y, NBT_KEY_Z};
    /**
     * Values are float[3] indexed by AXIS_X, AXIS_Y and AXIS_Z; a ranged with all three at zero
     * has no entry.
     */
    private static final Map<DataRanged, float[]> SPINS = new WeakHashMap<>();
    /**
     * Values are float[6]: indexes 0 to 2 hold current angles per axis, and 3 to 5 hold the angles
     * before the latest advance.
     */
    private static final Map<EntityProjectile, float[]> ANGLES = new WeakHashMap<>();
    private static final Object LOCK = new Object();

    private RangedSpinStore() {
    }

    public static float get(DataRanged ranged, int axis) {
        if (ranged == null || !validAxis(axis)) return 0.0f;
        synchronized (LOCK) {
            float[] values = SPINS.get(ranged);
            return values == null ? 0.0f : values[axis];
        }
    }

    public static void put(DataRanged ranged, int axis, float value) {
        if (ranged == null || !validAxis(axis)) return;
        // Non-finite input becomes 0 and the rest is clamped to plus or minus MAX_SPIN, so 1500 is
        // stored as 1000.
        if (!Float.isFinite(value)) value = 0.0f;
        value = Math.max(-MAX_SPIN, Math.min(MAX_SPIN, value));
        synchronized (LOCK) {
            float[] values = SPINS.computeIfAbsent(ranged, r -> new float[3]);
            values[axis] = value;
            // Dropping the array once every axis is zero keeps get returning 0 for it and lets
            // write remove all three keys.
            if (values[AXIS_X] == 0.0f && values[AXIS_Y] == 0.0f && values[AXIS_Z] == 0.0f) {
                SPINS.remove(ranged);
            }
        }
    }

    public static void clear(DataRanged ranged) {
        if (ranged == null) return;
        synchronized (LOCK) {
            SPINS.remove(ranged);
        }
    }

    public static void write(DataRanged ranged, CompoundTag root) {
        if (root == null) return;
        float x = get(ranged, AXIS_X);
        float y = get(ranged, AXIS_Y);
        float z = get(ranged, AXIS_Z);
        writeAxis(root, AXIS_X, x);
        writeAxis(root, AXIS_Y, y);
        writeAxis(root, AXIS_Z, z);
    }

    public static void read(DataRanged ranged, CompoundTag root) {
        if (ranged == null || root == null) return;
        float x = readAxis(root, AXIS_X);
        float y = readAxis(root, AXIS_Y);
        float z = readAxis(root, AXIS_Z);
        // Axes are applied one at a time through put, so each is sanitized and clamped, and an
        // all-zero result leaves no entry.
        put(ranged, AXIS_X, x);
        put(ranged, AXIS_Y, y);
        put(ranged, AXIS_Z, z);
    }

    /**
     * Advances and snapshots per-projectile visual angles. The previous values
     * are retained for partial-tick interpolation.
     */
    public static void advanceAngles(EntityProjectile projectile, float x, float y, float z) {
        if (projectile == null || !Float.isFinite(x) || !Float.isFinite(y)
                || !Float.isFinite(z)) return;
        synchronized (LOCK) {
            float[] values = ANGLES.computeIfAbsent(projectile, p -> new float[6]);
            // The snapshot comes before the add, so advancing by 20 from 10 leaves current 30 and
            // previous 10.
            values[3] = values[AXIS_X];
            values[4] = values[AXIS_Y];
            values[5] = values[AXIS_Z];
            values[AXIS_X] += x;
            values[AXIS_Y] += y;
            values[AXIS_Z] += z;
        }
    }

    public static float angleOf(EntityProjectile projectile, int axis, float partialTicks) {
        if (projectile == null || !validAxis(axis)) return 0.0f;
        synchronized (LOCK) {
            float[] values = ANGLES.get(projectile);
            if (values == null) return 0.0f;
            // Example: previous 10, current 30 and partialTicks 0.25 give 10 + 20 times 0.25 = 15;
            // values outside 0 to 1 are clamped first.
            float pt = Math.max(0.0f, Math.min(1.0f, partialTicks));
            float last = values[axis + 3];
            float current = values[axis];
            return last + (current - last) * pt;
        }
    }

    private static void writeAxis(CompoundTag root, int axis, float value) {
        String key = NBT_KEYS[axis];
        // A zero axis removes its key rather than saving 0, and readAxis treats a missing key as
        // 0.
        if (value == 0.0f) {
            root.remove(key);
        } else {
            root.putFloat(key, value);
        }
    }

    private static float readAxis(CompoundTag root, int axis) {
        String key = NBT_KEYS[axis];
        // 99 = any numeric tag
        return root.contains(key, 99) ? root.getFloat(key) : 0.0f;
    }

    private static boolean validAxis(int axis) {
        return axis >= AXIS_X && axis <= AXIS_Z;
    }
}
