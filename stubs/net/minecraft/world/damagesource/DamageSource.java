// Stand-in for Minecraft's DamageSource: only what this project uses.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    // The vanilla members of the damage type tags this stand-in knows.
    private static final java.util.Map<String, java.util.Set<String>> TAGS = java.util.Map.of(
            "minecraft:is_fire", java.util.Set.of("minecraft:in_fire", "minecraft:campfire", "minecraft:on_fire", "minecraft:lava",
                    "minecraft:hot_floor", "minecraft:unattributed_fireball", "minecraft:fireball"),
            "minecraft:is_projectile", java.util.Set.of("minecraft:arrow", "minecraft:trident", "minecraft:mob_projectile",
                    "minecraft:unattributed_fireball", "minecraft:fireball", "minecraft:wither_skull", "minecraft:thrown", "minecraft:wind_charge"),
            "minecraft:is_explosion", java.util.Set.of("minecraft:fireworks", "minecraft:explosion", "minecraft:player_explosion",
                    "minecraft:bad_respawn_point"));

    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 damageSourcePosition) {
        this.type = type;
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
        this.damageSourcePosition = damageSourcePosition;
    }

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, Vec3 damageSourcePosition) {
        this(type, null, null, damageSourcePosition);
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    public boolean isDirect() {
        return causingEntity == directEntity;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    public Entity getEntity() {
        return causingEntity;
    }

    public float getFoodExhaustion() {
        return type().exhaustion();
    }

    public Component getLocalizedDeathMessage(LivingEntity victim) {
        String key = "death.attack." + type().msgId();
        // With no entity this ignores the victim's kill credit, and with one it uses the .player
        // key; Minecraft uses .player only for kill credit and otherwise the plain key, or .item
        // for a named held item.
        if (causingEntity == null && directEntity == null) {
            return Component.translatable(key, victim.getDisplayName());
        }
        Entity killer = causingEntity == null ? directEntity : causingEntity;
        return Component.translatable(key + ".player", victim.getDisplayName(), killer.getDisplayName());
    }

    public String getMsgId() {
        return type().msgId();
    }

    public boolean isCreativePlayer() {
        return causingEntity instanceof Player player && player.getAbilities().instabuild;
    }

    public Vec3 getSourcePosition() {
        if (damageSourcePosition != null) return damageSourcePosition;
        return directEntity != null ? directEntity.position() : null;
    }

    public Vec3 sourcePositionRaw() {
        return damageSourcePosition;
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.is(key) || DamageSources.keyOf(type) == key;
    }

    /**
     * Only the three tags in TAGS are known; others give false, where Minecraft reads the holder's
     * loaded tags.
     */
    public boolean is(net.minecraft.tags.TagKey<DamageType> tag) {
        ResourceKey<DamageType> key = DamageSources.keyOf(type);
        java.util.Set<String> members = TAGS.get(tag.location().toString());
        return key != null && members != null && members.contains(key.location().toString());
    }

    public DamageType type() {
        return type.value();
    }

    public Holder<DamageType> typeHolder() {
        return type;
    }

    @Override
    public String toString() {
        return "DamageSource (" + type().msgId() + ")";
    }
}
