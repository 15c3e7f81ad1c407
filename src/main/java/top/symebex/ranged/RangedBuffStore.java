/*
 * Keeps, per DataRanged instance, an insertion-ordered map from an effect registry name to an
 * amplifier and seconds pair, capped at 32 entries, and saves it to and loads it from a
 * CompoundTag list. Every access to the outer map and the inner maps happens under one shared
 * lock. get creates an entry, while peek, size, remove, clear and write never do. tableFor wraps
 * the store as a BuffTable bound to one DataRanged, and amplifier and seconds are clamped through
 * MeleeBuff both when stored and when saved.
 */
package top.symebex.ranged;

import bin.cnpcplus.melee.BuffTable;
import bin.cnpcplus.melee.MeleeBuff;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import noppes.npcs.entity.data.DataRanged;

/**
 * Stores configured ranged-NPC potion buffs outside {@link DataRanged}.
 * <p>
 * Entries are weak-keyed by DataRanged.
 */
public final class RangedBuffStore {
    public static final String NBT_KEY = "SymeBexRangedBuffs";

    /**
     * Weak keys let an entry go once its DataRanged is no longer referenced; values are int[2]
     * holding amplifier then seconds.
     */
    private static final Map<DataRanged, Map<String, int[]>> BUFFS = new WeakHashMap<>();
    private static final Object LOCK = new Object();

    private RangedBuffStore() {
    }

    /**
     * Returns the live stored map, so changes made through it persist; a null ranged gets a fresh
     * unshared map whose changes are lost.
     */
    public static Map<String, int[]> get(DataRanged ranged) {
        if (ranged == null)
            return new LinkedHashMap<>();
        synchronized (LOCK) {
            return BUFFS.computeIfAbsent(ranged, r -> new LinkedHashMap<>());
        }
    }

    public static Map<String, int[]> peek(DataRanged ranged) {
        if (ranged == null)
            return null;
        synchronized (LOCK) {
            return BUFFS.get(ranged);
        }
    }

    public static int size(DataRanged ranged) {
        Map<String, int[]> m = peek(ranged);
        synchronized (LOCK) {
            return m == null ? 0 : m.size();
        }
    }

    public static void put(DataRanged ranged, String registryName, int amplifier, int seconds) {
        if (ranged == null || registryName == null || registryName.isEmpty())
            return;
        Map<String, int[]> m = get(ranged);
        synchronized (LOCK) {
            // The cap only blocks new keys: with 32 entries, an existing name is still overwritten
            // but a 33rd name is ignored.
            if (!m.containsKey(registryName) && m.size() >= 32)
                return;
            m.put(registryName, new int[] {
                    MeleeBuff.clampAmp(amplifier),
                    MeleeBuff.clampSeconds(seconds)
            });
        }
    }

    public static void remove(DataRanged ranged, String registryName) {
        Map<String, int[]> m = peek(ranged);
        if (m == null || registryName == null)
            return;
        synchronized (LOCK) {
            m.remove(registryName);
        }
    }

    public static void clear(DataRanged ranged) {
        Map<String, int[]> m = peek(ranged);
        if (m == null)
            return;
        synchronized (LOCK) {
            m.clear();
        }
    }

    /**
     * Every call on the returned table goes back through the static methods with the captured
     * ranged, so it shares the same map and lock as direct callers.
     */
    public static BuffTable tableFor(final DataRanged ranged) {
        return new BuffTable() {
            @Override
            public Map<String, int[]> get() {
                return RangedBuffStore.get(ranged);
            }

            @Override
            public void put(String key, int amplifier, int seconds) {
                RangedBuffStore.put(ranged, key, amplifier, seconds);
            }

            @Override
            public void remove(String key) {
                RangedBuffStore.remove(ranged, key);
            }

            @Override
            public void clear() {
                RangedBuffStore.clear(ranged);
            }
        };
    }

    public static void write(DataRanged ranged, CompoundTag root) {
        if (root == null)
            return;
        Map<String, int[]> source = peek(ranged);
        synchronized (LOCK) {
            // Removing the key when there is nothing to save keeps an older list from lingering in
            // a reused tag.
            if (source == null || source.isEmpty()) {
                root.remove(NBT_KEY);
                return;
            }
            ListTag list = new ListTag();
            for (Map.Entry<String, int[]> entry : source.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null)
                    continue;
                CompoundTag tag = new CompoundTag();
                tag.putString("Effect", entry.getKey());
                tag.putInt("Amp", MeleeBuff.clampAmp(entry.getValue()[0]));
                tag.putInt("Seconds", MeleeBuff.clampSeconds(entry.getValue()[1]));
                list.add(tag);
            }
            root.put(NBT_KEY, list);
        }
    }

    public static void read(DataRanged ranged, CompoundTag root) {
        if (ranged == null || root == null)
            return;
        Map<String, int[]> target = get(ranged);
        synchronized (LOCK) {
            // Clearing first means a tag without the list leaves this ranged with no buffs rather
            // than its old ones.
            target.clear();
            // 9 = list tag, 10 = compound tag
            if (!root.contains(NBT_KEY, 9))
                return;
            ListTag list = root.getList(NBT_KEY, 10);
            // Same 32 cap as put, so further elements are skipped. A missing Effect reads as an
            // empty string and is skipped, and missing Amp or Seconds read as 0 before clamping.
            for (int i = 0; i < list.size() && target.size() < 32; i++) {
                CompoundTag tag = list.getCompound(i);
                String key = tag.getString("Effect");
                if (key != null && !key.isEmpty()) {
                    target.put(key, new int[] {
                            MeleeBuff.clampAmp(tag.getInt("Amp")),
                            MeleeBuff.clampSeconds(tag.getInt("Seconds"))
                    });
                }
            }
        }
    }
}
