// Stand-in for the NPC mod's IEntityLiving: only what this project uses.
package noppes.npcs.api.entity;

import net.minecraft.world.entity.LivingEntity;

public interface IEntityLiving<T extends LivingEntity> extends IEntity<T> {
    @Override
    T getMCEntity();

    float getHealth();

    void setHealth(float health);

    float getMaxHealth();

    void clearPotionEffects();
}
