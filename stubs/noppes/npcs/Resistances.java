// Stand-in for the NPC mod's Resistances: only what this project uses.
package noppes.npcs;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;

// Each value is a damage factor around 1: 0 takes twice the damage, 2 takes none.
public class Resistances {
    public float knockback = 1.0F;
    public float arrow = 1.0F;
    public float melee = 1.0F;
    public float explosion = 1.0F;

    public CompoundTag save() {
        CompoundTag compound = new CompoundTag();
        compound.putFloat("Knockback", knockback);
        compound.putFloat("Arrow", arrow);
        compound.putFloat("Melee", melee);
        compound.putFloat("Explosion", explosion);
        return compound;
    }

    public void readToNBT(CompoundTag compound) {
        knockback = compound.contains("Knockback") ? compound.getFloat("Knockback") : 1.0F;
        arrow = compound.contains("Arrow") ? compound.getFloat("Arrow") : 1.0F;
        melee = compound.contains("Melee") ? compound.getFloat("Melee") : 1.0F;
        explosion = compound.contains("Explosion") ? compound.getFloat("Explosion") : 1.0F;
    }

    public float applyResistance(DamageSource source, float damage) {
        if (source.is(DamageTypeTags.IS_EXPLOSION)) {
            damage *= 2.0F - explosion;
        } else if (source.is(DamageTypeTags.IS_PROJECTILE)) {
            damage *= 2.0F - arrow;
        } else if (source.getEntity() != null && source.getDirectEntity() == source.getEntity()) {
            damage *= 2.0F - melee;
        }
        return Math.max(0.0F, damage);
    }
}
