// Stand-in for Minecraft's EntityInLevelCallback: only what this project uses.
package net.minecraft.world.level.entity;

import net.minecraft.world.entity.Entity;

// How an entity tells the level that holds it that it moved or was removed.
public interface EntityInLevelCallback {
    EntityInLevelCallback NULL = new EntityInLevelCallback() {
        @Override
        public void onMove() {
        }

        @Override
        public void onRemove(Entity.RemovalReason reason) {
        }
    };

    void onMove();

    void onRemove(Entity.RemovalReason reason);
}
