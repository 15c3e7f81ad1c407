// Stand-in for Minecraft's CollisionContext: only what this project uses.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() {
        return EntityCollisionContext.EMPTY;
    }

    static CollisionContext of(Entity entity) {
        return new EntityCollisionContext(entity);
    }

    boolean isDescending();

    default Entity getEntity() {
        return null;
    }
}
