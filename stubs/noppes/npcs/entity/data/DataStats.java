// Stand-in for the NPC mod's DataStats: only what this project uses.
package noppes.npcs.entity.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.Level;
import noppes.npcs.Resistances;
import noppes.npcs.entity.EntityNPCInterface;

public class DataStats {
    private EntityNPCInterface npc;
    public Resistances resistances = new Resistances();
    public DataMelee melee;
    public DataRanged ranged;
    public int maxHealth = 20;
    public float aggroRange = 16.0F;
    public int respawnTime = 20;
    // 0 always, 1 day, 2 night, 3 never, 4 despawn on death.
    public int spawnCycle;
    public boolean hideKilledBody;
    public boolean immuneToFire;
    public boolean potionImmune;
    public boolean canDrown = true;
    public boolean burnInSun;
    public boolean noFallDamage;
    public boolean ignoreCobweb;
    public int healthRegen = 1;
    public int combatRegen;
    // 0 normal, 1 undead, 2 arthropod.
    public int creatureType;

    public DataStats(EntityNPCInterface npc) {
        this.npc = npc;
        melee = new DataMelee(npc);
        ranged = new DataRanged(npc);
    }

    public CompoundTag save(CompoundTag compound) {
        compound.put("Resistances", resistances.save());
        compound.put("MeleeData", melee.save(new CompoundTag()));
        compound.put("RangedData", ranged.save(new CompoundTag()));
        compound.putInt("MaxHealth", maxHealth);
        compound.putFloat("AggroRange", aggroRange);
        compound.putInt("RespawnTime", respawnTime);
        compound.putInt("SpawnCycle", spawnCycle);
        compound.putBoolean("HideBodyWhenKilled", hideKilledBody);
        compound.putBoolean("ImmuneToFire", immuneToFire);
        compound.putBoolean("PotionImmune", potionImmune);
        compound.putBoolean("CanDrown", canDrown);
        compound.putBoolean("BurnInSun", burnInSun);
        compound.putBoolean("NoFallDamage", noFallDamage);
        compound.putBoolean("IgnoreCobweb", ignoreCobweb);
        compound.putInt("HealthRegen", healthRegen);
        compound.putInt("CombatRegen", combatRegen);
        compound.putInt("CreatureType", creatureType);
        return compound;
    }

    public void readToNBT(CompoundTag compound) {
        resistances.readToNBT(compound.getCompound("Resistances"));
        melee.load(compound.getCompound("MeleeData"));
        ranged.load(compound.getCompound("RangedData"));
        maxHealth = compound.contains("MaxHealth") ? compound.getInt("MaxHealth") : 20;
        aggroRange = compound.contains("AggroRange") ? compound.getFloat("AggroRange") : 16.0F;
        respawnTime = compound.getInt("RespawnTime");
        spawnCycle = compound.getInt("SpawnCycle");
        hideKilledBody = compound.getBoolean("HideBodyWhenKilled");
        immuneToFire = compound.getBoolean("ImmuneToFire");
        potionImmune = compound.getBoolean("PotionImmune");
        canDrown = compound.getBoolean("CanDrown");
        burnInSun = compound.getBoolean("BurnInSun");
        noFallDamage = compound.getBoolean("NoFallDamage");
        ignoreCobweb = compound.getBoolean("IgnoreCobweb");
        healthRegen = compound.getInt("HealthRegen");
        combatRegen = compound.getInt("CombatRegen");
        creatureType = compound.getInt("CreatureType");
    }

    // type 0 melee, 1 arrow, 2 explosion, 3 knockback; 1.0 is no change.
    public void setResistance(int type, float value) {
        value = Math.max(0.0F, Math.min(2.0F, value));
        if (type == 0) {
            resistances.melee = value;
        } else if (type == 1) {
            resistances.arrow = value;
        } else if (type == 2) {
            resistances.explosion = value;
        } else if (type == 3) {
            resistances.knockback = value;
        }
    }

    public float getResistance(int type) {
        return switch (type) {
            case 0 -> resistances.melee;
            case 1 -> resistances.arrow;
            case 2 -> resistances.explosion;
            case 3 -> resistances.knockback;
            default -> 1.0F;
        };
    }

    public int getMaxHealth() {
        return maxHealth;
    }

    public void setMaxHealth(int maxHealth) {
        this.maxHealth = Math.max(1, maxHealth);
        npc.updateAttributes();
        npc.updateClient = true;
    }

    public boolean immuneTo(DamageSource source) {
        if (immuneToFire && source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE)) {
            return true;
        }
        if (noFallDamage && source.is(DamageTypes.FALL)) {
            return true;
        }
        return !canDrown && source.is(DamageTypes.DROWN);
    }

    // Whether the respawn cycle allows the npc back right now.
    public boolean canRespawnNow(Level level) {
        if (spawnCycle == 1) {
            return level.isDay();
        }
        if (spawnCycle == 2) {
            return !level.isDay();
        }
        return spawnCycle == 0;
    }
}
