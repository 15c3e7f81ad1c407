/*
 * Keeps a bounded, shared map from projectile entities to their effect tracks and replays the
 * effects from the server level tick. track registers an entity under a lock and spawns its
 * effects once straight away, either attached to the entity or at its current position.
 * onLevelTick then respawns the stored copy at the entity's position each time a full cycle has
 * passed, and drops entries whose entity has been removed. onServerStopped empties the map so no
 * entry outlives the server.
 */
package top.symebex.drop.fx.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.symebex.drop.fx.DropFxConfig;
import top.symebex.drop.fx.ShapePreset;

/**
 * 弹射物拖尾/跟随特效运行时跟踪器。
 *
 * <p>按承载弹射物的 Entity 引用做运行时跟踪，每 tick 若未到周期则跳过，到周期则把登记时
 * 拷贝的特效列表在弹射物当前位置实例化一份。</p>
 *
 * <p><b>数量上限</b>：全局最多同时跟踪 {@link #MAX_TRACKED} 个弹射物，超出部分不再登记
 * （仅打 debug 日志）。</p>
 */
public final class ProjectileFxTracker {

    private static final Logger LOGGER = LoggerFactory.getLogger("symebex");

    /** 全局最大跟踪弹射物数。 */
    public static final int MAX_TRACKED = 16;

    /**
     * Per-entity state: the copied effect list, the cycle length in ticks, the game tick of the
     * last spawn (the only field the tick handler changes) and whether the effects follow the
     * entity.
     */
    private static final class Track {
        final List<DropFxConfig> fxs;
        final long cycleLen;
        long lastSpawnTick;
        final boolean follow;

        Track(List<DropFxConfig> fxs, long cycleLen, long lastSpawnTick, boolean follow) {
            this.fxs = fxs;
            this.cycleLen = cycleLen;
            this.lastSpawnTick = lastSpawnTick;
            this.follow = follow;
        }
    }

    /** 引用相等，保证同一 Entity 不被重复注册。 */
    private static final Map<Entity, Track> TRACKED = new HashMap<>();

    private ProjectileFxTracker() {
    }

    /**
     * 登记一个承载弹射物的实体，开始跟踪其运行时位置并按周期实例化特效（特效生成在承载实体
     * 当时的位置，不跟随移动）。无特效或已达上限时不登记。
     */
    public static void track(Entity projectile, List<DropFxConfig> fxs) {
        track(projectile, fxs, false);
    }

    /**
     * 登记一个承载弹射物的实体。
     *
     * @param follow true = 特效跟随承载实体移动；false = 特效生成后原地停留。
     */
    public static void track(Entity projectile, List<DropFxConfig> fxs, boolean follow) {
        if (projectile == null || fxs == null || fxs.isEmpty()) return;
        if (!(projectile.level() instanceof ServerLevel level)) return;
        synchronized (TRACKED) {
            // An entity that is already in the map skips the cap and has its track replaced, which
            // also resets lastSpawnTick; with 16 entries a 17th new entity is dropped, but any of
            // the 16 can register again.
            if (TRACKED.size() >= MAX_TRACKED && !TRACKED.containsKey(projectile)) {
                LOGGER.debug("[drop-fx] 尾迹跟踪数达上限 {}，丢弃弹射物 {}",
                        MAX_TRACKED, projectile.getName().getString());
                return;
            }
            long now = level.getGameTime();
            // The map keeps a copy of the list, while the immediate spawn below uses the caller's
            // list as passed.
            TRACKED.put(projectile, new Track(deepCopy(fxs), cycleOf(fxs), now, follow));
        }
        // Follow entries stay in the map and still count toward the cap, but the tick handler
        // skips them, so they only leave when their entity is removed or the server stops.
        if (follow) {
            // 跟随型：生成跟随实例
            DropFxEngine.spawnFollowing(level, projectile, fxs);
        } else {
            // 原地型：登记时立即生成一次
            DropFxEngine.spawn(level, projectile.getX(), projectile.getY(), projectile.getZ(), fxs);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // The post-tick event fires once per level, and each call only spawns for entities in that
        // level, so an entry in another dimension waits for its own level's tick.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        synchronized (TRACKED) {
            if (TRACKED.isEmpty()) return;
            long now = level.getGameTime();
            Iterator<Map.Entry<Entity, Track>> it = TRACKED.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Entity, Track> en = it.next();
                Entity p = en.getKey();
                // Removed entities are pruned on any level's tick, whichever dimension they were
                // in.
                if (p.isRemoved()) {
                    it.remove();
                    continue;
                }
                Track t = en.getValue();
                // 仅处理当前维度、非跟随且已到周期的条目
                if (p.level() != level || t.follow || now - t.lastSpawnTick < t.cycleLen) continue;
                Level cur = p.level();
                if (!(cur instanceof ServerLevel curLevel)) {
                    it.remove();
                    continue;
                }
                t.lastSpawnTick = now;
                DropFxEngine.spawn(curLevel, p.getX(), p.getY(), p.getZ(), t.fxs);
            }
        }
    }

    /** 服务器关闭时清空。 */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        synchronized (TRACKED) {
            TRACKED.clear();
        }
    }

    /** 该特效列表的周期 = 最长 shape 持续时间（下限 1）。 */
    private static long cycleOf(List<DropFxConfig> fxs) {
        // Starting at 1 sets the floor: with no shapes, or only shapes of zero length, the effects
        // repeat every tick; with shapes of 20 and 40 ticks the cycle is 40.
        long max = 1;
        for (DropFxConfig c : fxs) {
            for (ShapePreset p : c.shapes) {
                if (p.durationTicks > max) max = p.durationTicks;
            }
        }
        return max;
    }

    /** 深拷贝，防调用方之后修改列表影响已登记的尾迹。 */
    private static List<DropFxConfig> deepCopy(List<DropFxConfig> fxs) {
        List<DropFxConfig> out = new ArrayList<>(fxs.size());
        // How deep the copy goes depends on DropFxConfig.copy.
        for (DropFxConfig c : fxs) out.add(c.copy());
        return out;
    }
}
