/*
 * Checks drop effects: configs of a particle id and shapes turn into particles on level ticks,
 * whether spawned at a point or tied to a projectile or an NPC's death. ParticleLevel is built on
 * the started server under its own dimension key and records each position passed to sendParticles
 * instead of sending. tickFx clears that record before posting one tick, so each check sees a
 * single tick. The last test covers NBT round trips and the limits DropFxCaps.sanitize imposes.
 */
package top.symebex.drop.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import noppes.npcs.CustomEntities;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityProjectile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import top.symebex.drop.fx.runtime.DropFxEngine;
import top.symebex.ranged.RangedFxStore;
import top.symebex.stats.DeathFxStore;
import top.symebex.testhost.TestHost;

class DropFxTest {
    // A level that keeps where the server sent each particle during the last tick.
    private static final class ParticleLevel extends ServerLevel {
        final List<Vec3> sent = new ArrayList<>();

        ParticleLevel() {
            super(TestHost.startServer(), ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("symebex:fx")));
        }

        @Override
        public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
            // Returns 1 without sending, and only the centre point of each call is kept.
            sent.add(new Vec3(x, y, z));
            return 1;
        }

        void tickFx() {
            sent.clear();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(() -> true, this));
        }
    }

    @BeforeAll
    static void listen() {
        // SymeBex puts both fx classes on the game bus.
        TestHost.mod();
        // The flame type is registered only if absent, so the flame configs below have a particle
        // type to resolve.
        ResourceLocation flame = ResourceLocation.parse("minecraft:flame");
        if (!BuiltInRegistries.PARTICLE_TYPE.containsKey(flame))
            Registry.register(BuiltInRegistries.PARTICLE_TYPE, flame, new SimpleParticleType(false));
    }

    // A flame shape of 256 points (16 per unit of density).
    private static ShapePreset shape(ShapeType type, double radius) {
        ShapePreset shape = new ShapePreset();
        shape.type = type;
        shape.radius = radius;
        shape.density = 16;
        return shape;
    }

    private static List<DropFxConfig> flame(ShapePreset... shapes) {
        DropFxConfig config = new DropFxConfig("minecraft:flame");
        config.shapes.addAll(List.of(shapes));
        return new ArrayList<>(List.of(config));
    }

    @Test
    void spawnedShapesBecomeParticlesWithinThePerTickBudgets() {
        ParticleLevel level = new ParticleLevel();
        DropFxEngine.spawn(level, 0, 64, 0, flame(shape(ShapeType.CIRCLE, 2), shape(ShapeType.SQUARE, 2)));
        // An unknown particle id adds nothing to the counts below.
        DropFxEngine.spawn(level, 0, 64, 0, List.of(new DropFxConfig("minecraft:no_such_particle")));
        level.tickFx();
        // The first tick sends 256 points, all 0.5 above y 64 on the radius-2 circle, so none come
        // from the square on that tick.
        assertEquals(256, level.sent.size());
        assertTrue(level.sent.stream().allMatch(p -> Math.abs(p.y - 64.5) < 1e-6 && Math.abs(Math.hypot(p.x, p.z) - 2) < 1e-6));
        for (int i = 0; i < 4; i++) DropFxEngine.spawn(level, 0, 64, 0, flame(shape(ShapeType.CIRCLE, 1)));
        level.tickFx();
        // Four more radius-1 circles bring the next tick to 1024, four times one shape's 256.
        assertEquals(1024, level.sent.size());
    }

    @Test
    void projectileEffectsFollowTheShotAndDeathEffectsPlayWhereTheNpcDies() {
        ParticleLevel level = new ParticleLevel();
        EntityCustomNpc npc = TestHost.npc(level, 10, 64, 10);
        // The effects are stored against the NPC's ranged stats and marked to follow the shot.
        RangedFxStore.put(npc.stats.ranged, flame(shape(ShapeType.CIRCLE, 0)));
        RangedFxStore.setFollows(npc.stats.ranged, true);
        EntityProjectile shot = new EntityProjectile(CustomEntities.entityProjectile, level);
        shot.moveTo(10, 65, 10);
        level.addFreshEntity(shot);
        // Taking the ranged stats ties the shot to those effects, and the shot is moved only
        // afterwards.
        shot.getStatProperties(npc.stats.ranged);
        shot.moveTo(20, 70, 20);
        level.tickFx();
        assertFalse(level.sent.isEmpty());
        // A radius-0 circle puts every point at the shot's latest position, 0.5 above it.
        assertTrue(level.sent.stream().allMatch(p -> p.distanceTo(new Vec3(20, 70.5, 20)) < 1e-6));

        // Discarding the shot stops its effect, so the next tick shows only the death effect.
        shot.discard();
        DeathFxStore.put(npc.stats, flame(shape(ShapeType.CIRCLE, 0)));
        npc.die(level.damageSources().generic());
        level.tickFx();
        assertFalse(level.sent.isEmpty());
        // Death effects play at the NPC's position, again 0.5 up.
        assertTrue(level.sent.stream().allMatch(p -> p.distanceTo(new Vec3(10, 64.5, 10)) < 1e-6));
    }

    @Test
    void effectSettingsSurviveTheirNbtAndBadValuesAreClamped() {
        ShapePreset heart = shape(ShapeType.HEART, 2.5);
        heart.rotSpeedX = 0.3;
        heart.inset = true;
        heart.durationTicks = 90;
        heart.offsetZ = -1;
        DropFxConfig back = DropFxConfig.fromNBT(flame(heart).get(0).toNBT());
        assertEquals("minecraft:flame", back.particleId);
        // The shape compares equal after the trip, with its rotation speed, inset, duration and
        // offset included.
        assertEquals(List.of(heart), back.shapes);

        ShapePreset endless = shape(ShapeType.CIRCLE, 1);
        // 5000 ticks is over the cap and is clamped below.
        endless.durationTicks = 5000;
        List<DropFxConfig> fxs = flame(endless, shape(ShapeType.CIRCLE, 3));
        fxs.addAll(flame(shape(ShapeType.SPIRAL, 1)));
        fxs.add(new DropFxConfig("minecraft:smoke"));
        DropFxCaps.sanitize(fxs, "test");
        // One flame config: its duplicate merged, the repeated circle dropped, the empty smoke gone.
        assertEquals(1, fxs.size());
        assertEquals(List.of(ShapeType.CIRCLE, ShapeType.SPIRAL), fxs.get(0).shapes.stream().map(s -> s.type).toList());
        // The kept circle is the first one, of radius 1; the radius-3 circle is the repeat that
        // was dropped.
        assertEquals(1, fxs.get(0).shapes.get(0).radius);
        assertEquals(DropFxCaps.MAX_DURATION_TICKS, fxs.get(0).shapes.get(0).durationTicks);
    }
}
