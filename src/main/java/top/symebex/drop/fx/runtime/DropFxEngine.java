/*
 * Server-side engine that keeps a list of live effect instances for each ServerLevel and, after
 * each level tick, sends one particle per sampled shape point. spawn and spawnFollowing add
 * instances, subject to a per-level cap on the number of instances. onLevelTick removes finished
 * instances and hands the rest a share of a per-level point budget, limited by a per-instance cap.
 * drive resolves each config's particle type, takes the shape's points from DropFxSampler, rotates
 * and offsets them, and broadcasts them. onServerStopped drops every queue. The two handlers run
 * only once the class is registered on an event bus.
 */
package top.symebex.drop.fx.runtime;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.symebex.drop.fx.DropFxCaps;
import top.symebex.drop.fx.DropFxConfig;
import top.symebex.drop.fx.ShapePreset;

/**
 * 特效引擎（服务端发送粒子）。
 *
 * <p>每 tick 为各实例广播粒子：单实例每 tick 上限 256 个粒子，每个维度每 tick 共 1024 个，
 * 每个维度最多 32 个实例。</p>
 */
public final class DropFxEngine {

    private static final Logger LOGGER = LoggerFactory.getLogger("symebex");

    /** 按 ServerLevel 身份分别维护实例队列（ServerStoppedEvent 时 clear，避免停服后引用滞留）。 */
    private static final Map<ServerLevel, List<DropFxInstance>> LEVEL_QUEUES =
        new IdentityHashMap<>();

    private DropFxEngine() {}

    /**
     * 生成一个特效实例。{@code fxs} 为空时直接返回。
     * 维度实例数达到 32 时静默丢弃新实例，不抛错。
     */
    public static void spawn(ServerLevel level, double cx, double cy, double cz, List<DropFxConfig> fxs) {
        // A null anchor gives a fixed-position instance whose life ends after maxDuration ticks.
        spawn(level, cx, cy, cz, fxs, null);
    }

    /** 跟随实例：展型绑定到 {@code projectile}，随它移动直至销毁。 */
    public static void spawnFollowing(
        ServerLevel level, Entity projectile,
        List<DropFxConfig> fxs
    ) {
        // The coordinates passed here are stored, but center() reads the anchor's live position
        // every tick instead of using them.
        spawn(level, projectile.getX(), projectile.getY(), projectile.getZ(), fxs, projectile);
    }

    private static void spawn(
        ServerLevel level, double cx, double cy, double cz,
        List<DropFxConfig> fxs, Entity anchor
    ) {
        // This returns before queueOf, so an empty request never creates a queue for the level.
        if (fxs == null || fxs.isEmpty()) return;
        List<DropFxInstance> queue = queueOf(level);
        // The count includes instances that have already expired but have not been removed yet,
        // because removal only happens inside onLevelTick.
        if (queue.size() >= DropFxCaps.MAX_INSTANCES_PER_LEVEL) {
            LOGGER.debug("[drop-fx] 维度实例数达上限 {}，丢弃新特效 pos=({},{},{})",
                DropFxCaps.MAX_INSTANCES_PER_LEVEL, cx, cy, cz);
            return;
        }
        // startTick uses the level's game time, the same clock that onLevelTick subtracts from to
        // get the age.
        DropFxInstance inst = new DropFxInstance(cx, cy, cz, fxs, level.getGameTime(), anchor);
        queue.add(inst);
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // LevelTickEvent also fires for client levels, and only server levels are processed here.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        List<DropFxInstance> queue = queueOf(level);
        if (queue.isEmpty()) return;
        // The budget is reset on every tick and shared by all instances of this level in list
        // order, so earlier instances are served first.
        int levelBudget = DropFxCaps.POINT_BUDGET_PER_LEVEL_TICK;
        long now = level.getGameTime();
        Iterator<DropFxInstance> it = queue.iterator();
        while (it.hasNext()) {
            DropFxInstance inst = it.next();
            // An unanchored instance lives while its age is below maxDuration. For example, with
            // startTick 100 and maxDuration 20 it draws on ticks 100 to 119 and is removed at tick
            // 120. An anchored instance lives until its entity is removed or moves to another
            // level.
            boolean alive = inst.anchor == null
                ? now - inst.startTick < inst.maxDuration
                : !inst.anchor.isRemoved() && inst.anchor.level() == level;
            if (!alive) { it.remove(); continue; }
            // Once the budget is spent, the remaining instances are still checked for expiry but
            // draw nothing this tick. Their age keeps running regardless.
            if (levelBudget <= 0) continue;
            // The share is the smaller of the per-instance cap and whatever level budget is left.
            // For example, with 300 left and a cap of 256, the instance gets 256.
            int consumed = drive(level, inst, now - inst.startTick, Math.min(DropFxCaps.POINT_BUDGET_PER_INSTANCE_TICK, levelBudget));
            levelBudget -= consumed;
        }
    }

    /** 返回实际消耗的粒子数（≤ budget）。 */
    private static int drive(ServerLevel level, DropFxInstance inst, long age, int budget) {
        int consumed = 0;
        Vec3 center = inst.center();
        for (DropFxConfig cfg : inst.fxs) {
            if (budget <= 0) return consumed;
            // An id that cannot be parsed, or that is not in the registry, gives null here and
            // that config is skipped.
            ResourceLocation id = ResourceLocation.tryParse(cfg.particleId);
            ParticleType<?> type = id == null ? null : BuiltInRegistries.PARTICLE_TYPE.get(id);
            // Only particle types that are themselves ParticleOptions can be sent without extra
            // data. Types that need their own options object fail this test and are skipped.
            if (!(type instanceof ParticleOptions po)) continue;
            for (ShapePreset shape : cfg.shapes) {
                if (budget <= 0) return consumed;
                long shapeAge = inst.shapeAge(age, shape);
                // An unanchored shape that is shorter than the instance's longest shape stops
                // drawing early. An anchored shape loops through shapeAge, so it never reaches
                // this skip.
                if (shapeAge >= shape.durationTicks) continue;
                double[] pts = DropFxSampler.points(shape);
                // 旋转角度随年龄累进。
                double ax = Math.toRadians(shape.rotationX) + shape.rotSpeedX * shapeAge;
                double ay = Math.toRadians(shape.rotation) + shape.rotSpeed * shapeAge;
                double az = Math.toRadians(shape.rotationZ) + shape.rotSpeedZ * shapeAge;
                double cx = Math.cos(ax), sx = Math.sin(ax);
                double cy = Math.cos(ay), sy = Math.sin(ay);
                double cz = Math.cos(az), sz = Math.sin(az);
                int n = pts.length / 3;
                for (int i = 0; i < n; i++) {
                    if (budget <= 0) return consumed;
                    double px = pts[i * 3];
                    double py = pts[i * 3 + 1];
                    double pz = pts[i * 3 + 2];
                    // 绕 X 轴
                    double y1 = py * cx - pz * sx;
                    double z1 = py * sx + pz * cx;
                    // 绕 Y 轴
                    double x2 = px * cy - z1 * sy;
                    double z2 = px * sy + z1 * cy;
                    // 绕 Z 轴
                    double x3 = x2 * cz - y1 * sz;
                    double y3 = x2 * sz + y1 * cz;
                    // The offsets are added after rotation, so they shift the shape without being
                    // rotated themselves.
                    double x = center.x + shape.offsetX + x3;
                    double z = center.z + shape.offsetZ + z2;
                    double y = center.y + shape.offsetY + y3;
                    // sendParticles(particle, x,y,z, count, dx,dy,dz, speed) count=1 单发广播
                    level.sendParticles(po, x, y, z, 1, 0, 0, 0, 0);
                    budget--;
                    consumed++;
                }
            }
        }
        return consumed;
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clearing here means finished ServerLevel objects are no longer held as keys once the
        // server stops.
        LEVEL_QUEUES.clear();
    }

    private static List<DropFxInstance> queueOf(ServerLevel level) {
        // The map compares levels by object identity, and the first call for each level object
        // creates its list.
        return LEVEL_QUEUES.computeIfAbsent(level, k -> new ArrayList<>(8));
    }
}
