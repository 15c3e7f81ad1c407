// Stand-in for Minecraft's DamageSources: only what this project uses.
package net.minecraft.world.damagesource;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

// One registry holder per damage type key, shared by every level, so sources can be compared by key.
public class DamageSources {
    private static final Map<ResourceKey<DamageType>, Holder<DamageType>> HOLDERS = new ConcurrentHashMap<>();
    private static final Map<Holder<DamageType>, ResourceKey<DamageType>> KEYS = new IdentityHashMap<>();

    public static synchronized Holder<DamageType> holder(ResourceKey<DamageType> key) {
        return HOLDERS.computeIfAbsent(key, k -> {
            // Every type gets its key's path as msgId and 0.1 exhaustion here; Minecraft loads
            // each type's own data, e.g. msgId inFire for in_fire and 0 exhaustion for starve.
            Holder<DamageType> h = new Holder.Reference<>(k, new DamageType(k.location().getPath(), 0.1F));
            KEYS.put(h, k);
            return h;
        });
    }

    static synchronized ResourceKey<DamageType> keyOf(Holder<DamageType> holder) {
        return KEYS.get(holder);
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(holder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity entity) {
        return new DamageSource(holder(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(holder(key), direct, causing);
    }

    /**
     * Builds a new source each call; Minecraft caches one instance for most fixed types.
     */
    public DamageSource inFire() { return source(DamageTypes.IN_FIRE); }
    public DamageSource campfire() { return source(DamageTypes.CAMPFIRE); }
    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource lava() { return source(DamageTypes.LAVA); }
    public DamageSource hotFloor() { return source(DamageTypes.HOT_FLOOR); }
    public DamageSource inWall() { return source(DamageTypes.IN_WALL); }
    public DamageSource cramming() { return source(DamageTypes.CRAMMING); }
    public DamageSource drown() { return source(DamageTypes.DROWN); }
    public DamageSource starve() { return source(DamageTypes.STARVE); }
    public DamageSource cactus() { return source(DamageTypes.CACTUS); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource flyIntoWall() { return source(DamageTypes.FLY_INTO_WALL); }
    public DamageSource fellOutOfWorld() { return source(DamageTypes.FELL_OUT_OF_WORLD); }
    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource dragonBreath() { return source(DamageTypes.DRAGON_BREATH); }
    public DamageSource dryOut() { return source(DamageTypes.DRY_OUT); }
    public DamageSource sweetBerryBush() { return source(DamageTypes.SWEET_BERRY_BUSH); }
    public DamageSource freeze() { return source(DamageTypes.FREEZE); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource sting(LivingEntity attacker) { return source(DamageTypes.STING, attacker); }
    public DamageSource mobAttack(LivingEntity attacker) { return source(DamageTypes.MOB_ATTACK, attacker); }
    public DamageSource noAggroMobAttack(LivingEntity attacker) { return source(DamageTypes.MOB_ATTACK_NO_AGGRO, attacker); }
    public DamageSource playerAttack(Player attacker) { return source(DamageTypes.PLAYER_ATTACK, attacker); }
    public DamageSource arrow(Entity arrow, Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
    public DamageSource trident(Entity trident, Entity owner) { return source(DamageTypes.TRIDENT, trident, owner); }
    public DamageSource mobProjectile(Entity projectile, LivingEntity owner) { return source(DamageTypes.MOB_PROJECTILE, projectile, owner); }
    public DamageSource thrown(Entity thrown, Entity owner) { return source(DamageTypes.THROWN, thrown, owner); }
    public DamageSource indirectMagic(Entity direct, Entity owner) { return source(DamageTypes.INDIRECT_MAGIC, direct, owner); }
    public DamageSource thorns(Entity attacker) { return source(DamageTypes.THORNS, attacker); }
    /**
     * An ownerless fireball leaves the causing entity null here; Minecraft uses the fireball as
     * both entities.
     */
    public DamageSource fireball(Entity fireball, Entity owner) { return source(owner == null ? DamageTypes.UNATTRIBUTED_FIREBALL : DamageTypes.FIREBALL, fireball, owner); }

    public DamageSource explosion(Entity direct, Entity causing) {
        // player_explosion needs a Player cause here; Minecraft picks it whenever both entities
        // are non-null.
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }

    public DamageSource badRespawnPointExplosion(Vec3 pos) {
        return new DamageSource(holder(DamageTypes.BAD_RESPAWN_POINT), pos);
    }
}
