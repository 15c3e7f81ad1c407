// Stand-in for the NPC mod's EntityLivingBaseWrapper: only what this project uses.
package noppes.npcs.api.wrapper;

import net.minecraft.world.entity.LivingEntity;
import noppes.npcs.api.entity.IEntityLiving;

public class EntityLivingBaseWrapper<T extends LivingEntity> extends EntityWrapper<T> implements IEntityLiving<T> {
    public EntityLivingBaseWrapper(T entity) {
        super(entity);
    }

    @Override
    public float getHealth() {
        return entity.getHealth();
    }

    @Override
    public void setHealth(float health) {
        entity.setHealth(health);
    }

    @Override
    public float getMaxHealth() {
        return entity.getMaxHealth();
    }

    @Override
    public void clearPotionEffects() {
        entity.removeAllEffects();
    }
}
