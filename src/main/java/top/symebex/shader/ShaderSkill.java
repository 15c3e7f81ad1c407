/*
 * Runs one cast of one of two skills: a shield around the caster, or a delayed beam at a fixed
 * point ahead of the caster. Each tick call advances age by one. The constructor validates
 * options, fixes the beam origin and starts the first visual through the controller.
 * effects.get(0) is that first effect, and running() watches it to decide whether the skill is
 * still alive. The shield blocks projectiles and damages entities that touch its surface. The beam
 * stacks five rune layers and then strikes once at age 180.
 */
package top.symebex.shader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import noppes.npcs.api.NpcAPI;
import noppes.npcs.entity.EntityNPCInterface;

/** 护盾与法阵光束两种技能的服务端逻辑。 */
final class ShaderSkill {

    final ServerPlayer caster;
    final ShaderController controller;
    final boolean shield;
    final boolean hurtPlayers;
    final boolean hurtMobs;
    final boolean excludeCaster;
    final boolean blockProjectiles;
    final float damage;
    final float reduction;
    final float radius;
    final int cooldown;
    /**
     * null means no faction filter, so any NPC can be hurt. A non-null empty set means no NPC can
     * be hurt.
     */
    final Set<Integer> factions;
    /**
     * Index 0 holds the effect started in the constructor; running() and impact() both read it.
     */
    final List<ShaderInstance> effects = new ArrayList<>();
    /**
     * Maps an entity UUID to the earliest game time at which the shield may hit that entity again.
     */
    final Map<UUID, Long> contacts = new HashMap<>();
    /**
     * Fixed at construction, so the beam does not follow the caster the way center() does.
     */
    final Vec3 origin;
    int age;
    /**
     * Index of the next Hit uniform, cycling from 0 to 3.
     */
    int slot;

    ShaderSkill(ShaderController controller, ServerPlayer caster, boolean shield,
            Map<?, ?> options) {
        this.controller = controller;
        this.caster = caster;
        this.shield = shield;
        this.damage = number(options, "damage", shield ? 8F : 200F, 0F, 1_000_000F);
        this.radius = number(options, "radius", 2.2F, 0.5F, 16F);
        this.reduction = number(options, "reduction", 0.65F, 0F, 1F);
        // The cast truncates, so 20.9 becomes 20 ticks.
        this.cooldown = (int) number(options, "cooldown", 20F, 1F, 1200F);
        // These defaults are on and only an explicit Boolean false turns them off. excludeCaster
        // needs an explicit Boolean true, so a string or number leaves each default unchanged.
        this.hurtPlayers = !Boolean.FALSE.equals(options.get("hurtPlayers"));
        this.hurtMobs = !Boolean.FALSE.equals(options.get("hurtMobs"));
        this.excludeCaster = Boolean.TRUE.equals(options.get("excludeCaster"));
        this.blockProjectiles = !Boolean.FALSE.equals(options.get("blockProjectiles"));
        this.factions = options.containsKey("npcFactions") ? new HashSet<>() : null;
        if (factions != null) {
            Object value = options.get("npcFactions");
            // Faction ids may come as a map, whose values are used, as a collection or as an
            // array. Any other type fails the Object[] cast, and a non-numeric element fails the
            // Number cast.
            Object[] ids = value instanceof Map<?, ?> map ? map.values().toArray()
                    : value instanceof Collection<?> list ? list.toArray() : (Object[]) value;
            for (Object id : ids) {
                double numeric = ((Number) id).doubleValue();
                // Example: 3 or 3.0 gives faction 3, while 3.5, -1, NaN or anything above
                // Integer.MAX_VALUE is rejected.
                if (!Double.isFinite(numeric) || numeric < 0 || numeric > Integer.MAX_VALUE
                        || numeric != Math.rint(numeric))
                    throw new IllegalArgumentException("NPC faction IDs must be nonnegative integers");
                factions.add((int) numeric);
            }
        }
        float distance = number(options, "distance", 8F, 0F, 128F);
        double yaw = Math.toRadians(caster.getYRot());
        // Yaw 0 faces +Z, so the point lies distance blocks ahead of the caster on the horizontal
        // plane. Example: yaw 90 with distance 8 gives an offset of (-8, 0, 0).
        origin = caster.position().add(-Math.sin(yaw) * distance, 0, Math.cos(yaw) * distance);
        if (shield) {
            effects.add(controller.playBuiltin("symebex:post/plasma_shield", Map.of(
                    "duration", 400, "fadeIn", 15, "fadeOut", 20,
                    "uniforms", Map.of("Radius", radius, "Distortion", 1.2F))));
        } else {
            // tick increments age before any check, so it never starts layer 0; that layer starts
            // here.
            layer(0);
        }
    }

    private static float number(Map<?, ?> options, String key, float fallback, float min, float max) {
        // A present key must hold a Number. NaN, infinity or a value outside [min, max] throws
        // with the key name.
        float value = options.containsKey(key) ? ((Number) options.get(key)).floatValue() : fallback;
        if (!Float.isFinite(value) || value < min || value > max)
            throw new IllegalArgumentException("Invalid skill option: " + key);
        return value;
    }

    boolean running() {
        // A negative stopping value counts as not yet stopping.
        return caster.isAlive() && caster.level() == controller.level() && effects.get(0).isActive()
                && effects.get(0).stopping < 0;
    }

    void stop() {
        effects.forEach(ShaderInstance::stop);
    }

    private boolean canHurt(Entity entity) {
        // && binds tighter than ||, so the caster is skipped only when excludeCaster is set.
        if (!entity.isAlive() || excludeCaster && entity == caster) return false;
        // For NPCs the faction filter alone decides; hurtPlayers and hurtMobs are never consulted.
        if (entity instanceof EntityNPCInterface npc)
            return factions == null || factions.contains(npc.getFaction().getId());
        if (entity instanceof Player) return hurtPlayers;
        return hurtMobs;
    }

    Vec3 center() {
        // Shield distances and hit directions are measured from 0.9 blocks above the caster's
        // feet.
        return caster.position().add(0, 0.9, 0);
    }

    void impact(Vec3 point) {
        Vec3 direction = point.subtract(center()).normalize();
        // A point at the center normalizes to a zero vector, so (1, 0, 0) is used to keep a unit
        // direction.
        if (direction.lengthSqr() < 0.001) direction = new Vec3(1, 0, 0);
        ShaderInstance effect = effects.get(0);
        // Hit0 to Hit3 hold the four most recent hits, each a direction plus effect.time / 20.
        // Once all four are used, the oldest is overwritten.
        effect.setVec4("Hit" + slot, (float) direction.x, (float) direction.y,
                (float) direction.z, effect.time / 20F);
        slot = (slot + 1) % 4;
    }

    boolean intercept(Projectile projectile, Vec3 from, Vec3 to) {
        Vec3 start = from.subtract(center());
        Vec3 segment = to.subtract(from);
        double b = start.dot(segment);
        double a = segment.lengthSqr();
        double c = start.lengthSqr() - radius * radius;
        // Solves |start + t*segment| = radius using the half-b form a t² + 2b t + c = 0, whose
        // discriminant is b² - ac.
        double discriminant = b * b - a * c;
        // c <= 0 means the projectile starts inside or on the shield and is not stopped. A
        // near-zero segment means it did not move, and a negative discriminant means its path
        // misses the sphere.
        if (c <= 0 || a <= 0.000001 || discriminant < 0) return false;
        // The smaller root is where the path enters the sphere. Example: radius 2, start (5,0,0),
        // segment (-5,0,0) gives a = 25, b = -25, c = 21 and discriminant 100, so t = (25 - 10) /
        // 25 = 0.6, an entry at (2,0,0) from the center.
        double t = (-b - Math.sqrt(discriminant)) / a;
        // Only an entry within this tick's step counts.
        if (t < 0 || t > 1) return false;
        impact(from.add(segment.scale(t)));
        projectile.discard();
        return true;
    }

    void tick() {
        age++;
        if (shield) {
            // 380 is the 400-tick duration minus the 20-tick fadeOut set in the constructor.
            if (age >= 380) {
                stop();
                return;
            }
            Vec3 center = center();
            for (Entity entity : caster.level().getEntities(null,
                    new AABB(center, center).inflate(radius + 8))) {
                // Projectiles are checked on every tick, along the segment from the previous
                // position to the position plus current motion. An intercepted projectile is
                // discarded and skips the damage step.
                if (blockProjectiles && entity instanceof Projectile projectile
                        && intercept(projectile, new Vec3(entity.xo, entity.yo, entity.zo),
                        entity.position().add(entity.getDeltaMovement())))
                    continue;
                // Damage is only considered on even ages.
                if (age % 2 != 0 || !canHurt(entity)) continue;
                AABB box = entity.getBoundingBox();
                // dx, dy and dz are per-axis distances from the center to the box's nearest point,
                // zero where the center lies within the box's span on that axis.
                double dx = Math.max(Math.max(box.minX - center.x, center.x - box.maxX), 0);
                double dy = Math.max(Math.max(box.minY - center.y, center.y - box.maxY), 0);
                double dz = Math.max(Math.max(box.minZ - center.z, center.z - box.maxZ), 0);
                // fx, fy and fz are per-axis distances to the farther face, so their combined
                // length reaches the box's farthest corner.
                double fx = Math.max(Math.abs(box.minX - center.x), Math.abs(box.maxX - center.x));
                double fy = Math.max(Math.abs(box.minY - center.y), Math.abs(box.maxY - center.y));
                double fz = Math.max(Math.abs(box.minZ - center.z), Math.abs(box.maxZ - center.z));
                long now = caster.level().getGameTime();
                // 仅伤害与护盾球面相交的实体，并按冷却节流
                if (dx * dx + dy * dy + dz * dz > radius * radius
                        || fx * fx + fy * fy + fz * fz < radius * radius
                        || contacts.getOrDefault(entity.getUUID(), 0L) > now) continue;
                // With the default cooldown of 20, an entity resting on the surface is hit at most
                // once every 20 game ticks.
                contacts.put(entity.getUUID(), now + cooldown);
                impact(box.getCenter());
                NpcAPI.Instance().getIEntity(entity).damage(damage,
                        NpcAPI.Instance().getIEntity(caster));
            }
            return;
        }
        // Layers 1 to 4 start at ages 30, 60, 90 and 120.
        if (age % 30 == 0 && age <= 120) layer(age / 30);
        if (age == 180) {
            effects.add(controller.playBuiltin("symebex:post/arcane_beam", Map.of(
                    "replace", false, "duration", 16, "fadeIn", 0, "fadeOut", 4,
                    "priority", 90, "uniforms", Map.of(
                            "WorldPosition", new double[]{origin.x, origin.y, origin.z},
                            "Radius", 2.5F, "Height", 27, "Downward", 1, "Intensity", 1.3F))));
            // The query box is a little larger than the damage zone. The check below narrows it to
            // a 5 by 5 column from origin.y to origin.y + 24, tested at the entity's feet.
            for (Entity entity : caster.level().getEntities(null, new AABB(
                    origin.x - 3, origin.y - 2, origin.z - 3, origin.x + 3,
                    origin.y + 27, origin.z + 3))) {
                if (canHurt(entity) && Math.abs(entity.getX() - origin.x) <= 2.5
                        && Math.abs(entity.getZ() - origin.z) <= 2.5
                        && entity.getY() >= origin.y && entity.getY() <= origin.y + 24)
                    NpcAPI.Instance().getIEntity(entity).damage(damage,
                            NpcAPI.Instance().getIEntity(caster));
            }
        }
    }

    private void layer(int index) {
        String[] ids = {"hexagram", "strange_pattern", "super_strike", "hexagram",
                "strange_pattern"};
        // Each higher layer sits higher and is smaller, and the speed signs alternate so that
        // neighbouring layers turn opposite ways.
        float[] heights = {24F, 24.65F, 25.3F, 26.1F, 27F};
        float[] radii = {3.6F, 3.2F, 2.8F, 2.4F, 2F};
        float[] speeds = {0.35F, -0.7F, 1.1F, -1.4F, 0.2F};
        // A duration of 210 - age makes every layer end at age 210. Layer 0 runs 210 ticks, while
        // layer 4, started at age 120, runs 90.
        ShaderInstance effect = controller.playBuiltin("symebex:post/" + ids[index], Map.of(
                "replace", false, "duration", 210 - age, "fadeIn", 15, "fadeOut", 8,
                "priority", 60 + index, "uniforms", Map.of(
                        "WorldPosition", new double[]{origin.x, origin.y + heights[index], origin.z},
                        "PlaneNormal", new float[]{0, 1, 0}, "Radius", radii[index],
                        "Color", new float[]{0.4F, 0.72F, 1F},
                        "RotationSpeed", speeds[index])));
        effects.add(effect);
        // The radius grows from 0.1 to the layer's target over 25 ticks with easeOut.
        effect.animateUniform("Radius", 0.1F, radii[index], 25, "easeOut");
    }
}
