// Stand-in for Minecraft's Explosion: only what this project uses.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// Damage and knockback to entities in range; blocks are left as they are.
public class Explosion {
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final Level level;
    private final double x;
    private final double y;
    private final double z;
    private final Entity source;
    private final float radius;
    private final DamageSource damageSource;
    private final Map<Player, Vec3> hitPlayers = new HashMap<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this(level, source, null, x, y, z, radius, fire, blockInteraction);
    }

    public Explosion(Level level, Entity source, DamageSource damageSource, double x, double y, double z, float radius,
                     boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.radius = radius;
        this.x = x;
        this.y = y;
        this.z = z;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
        this.damageSource = damageSource == null ? level.damageSources().explosion(source, getIndirectSourceEntity(source)) : damageSource;
    }

    private static LivingEntity getIndirectSourceEntity(Entity source) {
        if (source == null) return null;
        if (source instanceof LivingEntity living) return living;
        if (source instanceof net.minecraft.world.entity.TraceableEntity traceable && traceable.getOwner() instanceof LivingEntity owner) return owner;
        return null;
    }

    public void explode() {
        float diameter = radius * 2.0F;
        AABB box = new AABB(x - diameter - 1, y - diameter - 1, z - diameter - 1, x + diameter + 1, y + diameter + 1, z + diameter + 1);
        List<Entity> entities = level.getEntities(source, box);
        Vec3 center = new Vec3(x, y, z);
        for (Entity entity : entities) {
            if (entity.ignoreExplosion(this)) continue;
            double dist = Math.sqrt(entity.distanceToSqr(center)) / diameter;
            if (dist > 1.0) continue;
            double dx = entity.getX() - x;
            double dy = (entity instanceof net.minecraft.world.entity.item.ItemEntity ? entity.getY() : entity.getEyeY()) - y;
            double dz = entity.getZ() - z;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len == 0.0) continue;
            // Falloff here depends on distance only. Minecraft also scales impact by how much of
            // the entity is exposed to the center, so blocks give no cover in this stub.
            double impact = 1.0 - dist;
            float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * diameter + 1.0);
            entity.hurt(damageSource, damage);
            Vec3 push = new Vec3(dx / len * impact, dy / len * impact, dz / len * impact);
            entity.setDeltaMovement(entity.getDeltaMovement().add(push));
            // Minecraft also leaves out creative players who are flying.
            if (entity instanceof Player player && !player.isSpectator()) hitPlayers.put(player, push);
        }
    }

    /**
     * This body is empty in the stub. In Minecraft this step plays the sound, shows particles and
     * applies block breaking and fire.
     */
    public void finalizeExplosion(boolean spawnParticles) {
    }

    public boolean interactsWithBlocks() {
        return blockInteraction != BlockInteraction.KEEP;
    }

    public Map<Player, Vec3> getHitPlayers() {
        return hitPlayers;
    }

    public LivingEntity getIndirectSourceEntity() {
        return getIndirectSourceEntity(source);
    }

    public Entity getDirectSourceEntity() {
        return source;
    }

    public DamageSource getDamageSource() {
        return damageSource;
    }

    public BlockInteraction getBlockInteraction() {
        return blockInteraction;
    }

    public float radius() {
        return radius;
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public boolean isFire() {
        return fire;
    }

    public enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY,
        TRIGGER_BLOCK
    }
}
