/*
 * Keeps an in-memory list of death effect configs per DataStats and moves it to and from the stats
 * NBT under NBT_KEY. A WeakHashMap guarded by LOCK holds the lists. put and read replace a whole
 * list after copying or decoding it and passing it through DropFxCaps.sanitize. An empty result
 * removes the entry, so peek then returns null and size returns 0. get hands out the stored list
 * itself for direct edits.
 */
package top.symebex.stats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import noppes.npcs.entity.data.DataStats;

import top.symebex.drop.fx.DropFxCaps;
import top.symebex.drop.fx.DropFxConfig;

/** 在内存中暂存 NPC 的死亡粒子列表：与 stats NBT 一起持久化。 */
public final class DeathFxStore {

    public static final String NBT_KEY = "SymeBexDeathFx";

    private static final String SOURCE = "NPC 死亡粒子";

    /**
     * Weak keys drop a list once its DataStats is unreferenced; every access to the map holds
     * LOCK.
     */
    private static final Map<DataStats, List<DropFxConfig>> FXS = new WeakHashMap<>();
    private static final Object LOCK = new Object();

    private DeathFxStore() {
    }

    /** 取（不存在则创建空列表返回）该 stats 的列表。 */
    public static List<DropFxConfig> get(DataStats stats) {
        // A null stats still gets a usable list, but it is never stored, so edits to it are lost.
        if (stats == null) return DropFxCaps.newList();
        synchronized (LOCK) {
            return FXS.computeIfAbsent(stats, s -> DropFxCaps.newList());
        }
    }

    /** 取但不创建；无列表返回 null（用于判空）。 */
    public static List<DropFxConfig> peek(DataStats stats) {
        if (stats == null) return null;
        synchronized (LOCK) {
            return FXS.get(stats);
        }
    }

    public static int size(DataStats stats) {
        synchronized (LOCK) {
            // peek takes LOCK again; Java monitors are reentrant, so this does not block.
            List<DropFxConfig> fxs = peek(stats);
            return fxs == null ? 0 : fxs.size();
        }
    }

    /** 替换整个列表；空则移除条目。 */
    public static void put(DataStats stats, List<DropFxConfig> fxs) {
        if (stats == null) return;
        // Each non-null config is copied, so later changes to the caller's objects do not reach
        // the store; nulls are skipped.
        List<DropFxConfig> copy = new ArrayList<>();
        if (fxs != null) {
            for (DropFxConfig f : fxs) {
                if (f != null) copy.add(f.copy());
            }
        }
        DropFxCaps.sanitize(copy, SOURCE);
        synchronized (LOCK) {
            if (copy.isEmpty()) FXS.remove(stats);
            else FXS.put(stats, copy);
        }
    }

    /** 清除该 stats 的条目。 */
    public static void clear(DataStats stats) {
        if (stats == null) return;
        synchronized (LOCK) {
            FXS.remove(stats);
        }
    }

    public static void write(DataStats stats, CompoundTag compound) {
        if (compound == null) return;
        synchronized (LOCK) {
            List<DropFxConfig> fxs = peek(stats);
            if (fxs == null || fxs.isEmpty()) {
                // Removing the key stops an old list in the compound from being read back after
                // the effects were cleared.
                compound.remove(NBT_KEY);
                return;
            }
            ListTag list = new ListTag();
            for (DropFxConfig f : fxs) list.add(f.toNBT());
            compound.put(NBT_KEY, list);
        }
    }

    public static void read(DataStats stats, CompoundTag compound) {
        if (stats == null || compound == null) return;
        List<DropFxConfig> fxs = new ArrayList<>();
        // 9 and 10 are the NBT list and compound tag ids; a missing or differently typed key
        // leaves the list empty, which clears the entry.
        if (compound.contains(NBT_KEY, 9)) {
            ListTag list = compound.getList(NBT_KEY, 10);
            for (int i = 0; i < list.size(); i++) fxs.add(DropFxConfig.fromNBT(list.getCompound(i)));
        }
        DropFxCaps.sanitize(fxs, SOURCE);
        synchronized (LOCK) {
            if (fxs.isEmpty()) FXS.remove(stats);
            else FXS.put(stats, fxs);
        }
    }
}
