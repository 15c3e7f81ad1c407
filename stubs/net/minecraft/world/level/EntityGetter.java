// Stand-in for Minecraft's EntityGetter: only what this project uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface EntityGetter {
    List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate);

    <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate);

    List<? extends Player> players();

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        return getEntities(EntityTypeTest.forClass(type), box, predicate);
    }

    default List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, e -> !e.isSpectator());
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> !e.isSpectator());
    }

    default boolean isUnobstructed(Entity except, VoxelShape shape) {
        if (shape.isEmpty()) return true;
        for (Entity entity : getEntities(except, shape.bounds())) {
            // Minecraft also requires the entity's box to overlap the shape itself, but here any
            // blocking entity within the shape's bounds counts.
            if (!entity.isRemoved() && entity.blocksBuilding && (except == null || !entity.isPassengerOfSameVehicle(except))) return false;
        }
        return true;
    }

    default List<VoxelShape> getEntityCollisions(Entity entity, AABB box) {
        if (box.getSize() < 1.0E-7) return List.of();
        List<VoxelShape> shapes = new ArrayList<>();
        // Minecraft uses this filter only when entity is null, and otherwise it skips spectators
        // and asks canCollideWith.
        for (Entity other : getEntities(entity, box.inflate(1.0E-7), e -> e.canBeCollidedWith())) {
            shapes.add(Shapes.create(other.getBoundingBox()));
        }
        return shapes;
    }

    default Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> predicate) {
        double best = -1.0;
        Player nearest = null;
        for (Player player : players()) {
            if (predicate != null && !predicate.test(player)) continue;
            double d = player.distanceToSqr(x, y, z);
            if ((distance < 0.0 || d < distance * distance) && (best == -1.0 || d < best)) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    default Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    default Player getNearestPlayer(double x, double y, double z, double distance, boolean creativeToo) {
        // When the flag is true, Minecraft excludes creative and spectator players, while this
        // stub applies no filter.
        return getNearestPlayer(x, y, z, distance, creativeToo ? null : e -> !e.isSpectator());
    }

    default boolean hasNearbyAlivePlayer(double x, double y, double z, double distance) {
        for (Player player : players()) {
            if (player.isAlive() && !player.isSpectator() && player.distanceToSqr(x, y, z) < distance * distance) return true;
        }
        return false;
    }

    default Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (uuid.equals(player.getUUID())) return player;
        }
        return null;
    }
}
