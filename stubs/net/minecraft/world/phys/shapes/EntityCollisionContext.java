// Stand-in for Minecraft's EntityCollisionContext: only what this project uses.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public class EntityCollisionContext implements CollisionContext {
    protected static final CollisionContext EMPTY = new EntityCollisionContext(null);
    private final Entity entity;

    protected EntityCollisionContext(Entity entity) {
        this.entity = entity;
    }

    @Override
    public boolean isDescending() {
        // This reads the entity live on every call, while Minecraft's context captures
        // isDescending once, when it is built.
        return entity != null && entity.isDescending();
    }

    @Override
    public Entity getEntity() {
        return entity;
    }
}
