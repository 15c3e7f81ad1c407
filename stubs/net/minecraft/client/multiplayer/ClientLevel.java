// Stand-in for Minecraft's ClientLevel: the client's copy of a level, with its entities kept by the Level base.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ClientPacketListener connection;

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension) {
        super(dimension, true, connection == null ? RegistryAccess.EMPTY : connection.registryAccess());
        this.connection = connection;
        if (connection != null) {
            connection.setLevel(this);
        }
    }

    public Iterable<Entity> entitiesForRendering() {
        return allEntities();
    }

    public void addEntity(Entity entity) {
        addFreshEntity(entity);
    }

    public ClientPacketListener getConnection() {
        return connection;
    }
}
