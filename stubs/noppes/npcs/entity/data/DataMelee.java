// Stand-in for the NPC mod's DataMelee: only what this project uses.
package noppes.npcs.entity.data;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import noppes.npcs.entity.EntityNPCInterface;

public class DataMelee {
    private EntityNPCInterface npc;
    private int attackStrength = 5;
    private int attackSpeed = 20;
    private int swingWarmup;
    private int attackRange = 2;
    private int knockback;
    // 0 none, 1 fire, 2 poison, 3 hunger, 4 weakness, 5 slowness, 6 nausea, 7 blindness, 8 wither.
    private int potionType;
    private int potionDuration = 5;
    private int potionAmp;

    public DataMelee(EntityNPCInterface npc) {
        this.npc = npc;
    }

    public CompoundTag save(CompoundTag compound) {
        compound.putInt("Strength", attackStrength);
        compound.putInt("Speed", attackSpeed);
        compound.putInt("Warmup", swingWarmup);
        compound.putInt("Range", attackRange);
        compound.putInt("KnockBack", knockback);
        compound.putInt("EffectType", potionType);
        compound.putInt("EffectTime", potionDuration);
        compound.putInt("EffectStrength", potionAmp);
        return compound;
    }

    public void load(CompoundTag compound) {
        attackStrength = compound.contains("Strength") ? compound.getInt("Strength") : 5;
        attackSpeed = compound.contains("Speed") ? compound.getInt("Speed") : 20;
        swingWarmup = compound.getInt("Warmup");
        attackRange = compound.contains("Range") ? compound.getInt("Range") : 2;
        knockback = compound.getInt("KnockBack");
        potionType = compound.getInt("EffectType");
        potionDuration = compound.contains("EffectTime") ? compound.getInt("EffectTime") : 5;
        potionAmp = compound.getInt("EffectStrength");
    }

    public int getStrength() {
        return attackStrength;
    }

    public void setStrength(int strength) {
        attackStrength = strength;
    }

    public int getDelay() {
        return attackSpeed;
    }

    public void setDelay(int speed) {
        attackSpeed = speed;
    }

    public int getRange() {
        return attackRange;
    }

    public void setRange(int range) {
        attackRange = range;
    }

    public int getKnockback() {
        return knockback;
    }

    public void setKnockback(int knockback) {
        this.knockback = knockback;
    }

    public int getEffectType() {
        return potionType;
    }

    public int getEffectTime() {
        return potionDuration;
    }

    public int getEffectStrength() {
        return potionAmp;
    }

    public void setEffect(int type, int strength, int time) {
        potionType = type;
        potionAmp = strength;
        potionDuration = time;
    }

    // Puts the configured effect on a hit target.
    public void applyEffect(LivingEntity target) {
        if (potionType == 1) {
            target.setRemainingFireTicks(potionDuration * 20);
            return;
        }
        Holder<MobEffect> effect = effectOf(potionType);
        if (effect != null) {
            target.addEffect(new MobEffectInstance(effect, potionDuration * 20, potionAmp));
        }
    }

    public static Holder<MobEffect> effectOf(int type) {
        return switch (type) {
            case 2 -> MobEffects.POISON;
            case 3 -> MobEffects.HUNGER;
            case 4 -> MobEffects.WEAKNESS;
            case 5 -> MobEffects.MOVEMENT_SLOWDOWN;
            case 6 -> MobEffects.CONFUSION;
            case 7 -> MobEffects.BLINDNESS;
            case 8 -> MobEffects.WITHER;
            default -> null;
        };
    }
}
