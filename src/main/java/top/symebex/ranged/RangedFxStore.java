/*
 * Keeps, per DataRanged instance, a list of effect configurations plus a follow flag, and saves
 * both to and loads both from a CompoundTag. Lists passed in or loaded are copied or built fresh
 * and run through DropFxCaps.sanitize before they replace the stored list. An empty result removes
 * the entry instead of storing an empty list. Both maps share one lock, which write and read also
 * hold while calling follows and setFollows.
 */
package top.symebex.ranged;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import noppes.npcs.entity.data.DataRanged;

import top.symebex.drop.fx.DropFxCaps;
import top.symebex.drop.fx.DropFxConfig;

/**
 * Stores CNPC+ visual effects configured on the ranged-NPC projectile
 * definition, kept outside {@link DataRanged}.
 */
public final class RangedFxStore {
    public static final String NBT_KEY = "SymeBexProjectileFx";
    public static final String FOLLOW_KEY = "SymeBexProjectileFxFollow";
    /**
     * Label passed to DropFxCaps.sanitize alongside every list this store cleans.
     */
    private static final String SOURCE = "NPC 弹射物特效";

    private static final Map<DataRanged, List<DropFxConfig>> FXS = new WeakHashMap<>();
    /**
     * Only true is ever stored; false is represented by the absence of an entry.
     */
    private static final Map<DataRanged, Boolean> FOLLOW = new WeakHashMap<>();
    private static final Object LOCK = new Object();

    private RangedFxStore() {
    }

    /**
     * Returns the live stored list, creating an empty one on first use; a null ranged gets a fresh
     * list that is not kept.
     */
    public static List<DropFxConfig> get(DataRanged ranged) {
        if (ranged == null) return DropFxCaps.newList();
        synchronized (LOCK) {
            return FXS.computeIfAbsent(ranged, r -> DropFxCaps.newList());
        }
    }

    public static List<DropFxConfig> peek(DataRanged ranged) {
        if (ranged == null) return null;
        synchronized (LOCK) { return FXS.get(ranged); }
    }

    public static int size(DataRanged ranged) {
        List<DropFxConfig> list = peek(ranged);
        synchronized (LOCK) { return list == null ? 0 : list.size(); }
    }

    public static boolean follows(DataRanged ranged) {
        synchronized (LOCK) {
            return FOLLOW.getOrDefault(ranged, false);
        }
    }

    public static void setFollows(DataRanged ranged, boolean follow) {
        if (ranged == null) return;
        synchronized (LOCK) {
            if (follow) {
                FOLLOW.put(ranged, true);
            } else {
                FOLLOW.remove(ranged);
            }
        }
    }

    public static void put(DataRanged ranged, List<DropFxConfig> values) {
        if (ranged == null) return;
        // Each element is copied, so later edits to the caller's configs do not change the stored
        // ones; null elements are dropped.
        List<DropFxConfig> copy = new ArrayList<>();
        if (values != null) {
            for (DropFxConfig value : values) {
                if (value != null) copy.add(value.copy());
            }
        }
        DropFxCaps.sanitize(copy, SOURCE);
        synchronized (LOCK) {
            if (copy.isEmpty()) {
                FXS.remove(ranged);
            } else {
                FXS.put(ranged, copy);
            }
        }
    }

    public static void clear(DataRanged ranged) {
        if (ranged == null) return;
        synchronized (LOCK) {
            FXS.remove(ranged);
            FOLLOW.remove(ranged);
        }
    }

    public static void write(DataRanged ranged, CompoundTag root) {
        if (root == null) return;
        List<DropFxConfig> source = peek(ranged);
        synchronized (LOCK) {
            // The follow flag is written independently of the effect list, so a ranged with follow
            // on and no effects still saves the flag.
            if (follows(ranged)) {
                root.putBoolean(FOLLOW_KEY, true);
            } else {
                root.remove(FOLLOW_KEY);
            }
            if (source == null || source.isEmpty()) {
                root.remove(NBT_KEY);
                return;
            }
            ListTag tag = new ListTag();
            for (DropFxConfig value : source) tag.add(value.toNBT());
            root.put(NBT_KEY, tag);
        }
    }

    public static void read(DataRanged ranged, CompoundTag root) {
        if (ranged == null || root == null) return;
        List<DropFxConfig> loaded = new ArrayList<>();
        // With no list under the key, loaded stays empty and the stored list is removed below.
        if (root.contains(NBT_KEY, 9)) {
            ListTag tag = root.getList(NBT_KEY, 10);
            for (int i = 0; i < tag.size(); i++) {
                loaded.add(DropFxConfig.fromNBT(tag.getCompound(i)));
            }
        }
        DropFxCaps.sanitize(loaded, SOURCE);
        synchronized (LOCK) {
            // A missing follow key reads as false, which removes any earlier flag.
            setFollows(ranged, root.getBoolean(FOLLOW_KEY));
            if (loaded.isEmpty()) {
                FXS.remove(ranged);
            } else {
                FXS.put(ranged, loaded);
            }
        }
    }
}
