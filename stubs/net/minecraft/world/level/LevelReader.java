// Stand-in for Minecraft's LevelReader: only what this project uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface LevelReader extends BlockGetter {
    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default boolean hasChunkAt(BlockPos pos) {
        // Any position inside build height counts as having a chunk here, unlike Minecraft, which
        // asks whether the chunk at that position is loaded.
        return !isOutsideBuildHeight(pos);
    }

    default boolean isLoaded(BlockPos pos) {
        return hasChunkAt(pos);
    }

    default boolean containsAnyLiquid(AABB box) {
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.ceil(box.maxX);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.ceil(box.maxY);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.ceil(box.maxZ);
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                for (int z = z0; z < z1; z++) {
                    if (!getBlockState(new BlockPos(x, y, z)).getFluidState().isEmpty()) return true;
                }
            }
        }
        return false;
    }

    // Shapes of the blocks whose collision box meets the given box.
    default Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        CollisionContext context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        int x0 = (int) Math.floor(box.minX - 1.0E-7) - 1, x1 = (int) Math.floor(box.maxX + 1.0E-7) + 1;
        int y0 = (int) Math.floor(box.minY - 1.0E-7) - 1, y1 = (int) Math.floor(box.maxY + 1.0E-7) + 1;
        int z0 = (int) Math.floor(box.minZ - 1.0E-7) - 1, z1 = (int) Math.floor(box.maxZ + 1.0E-7) + 1;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos, context);
                    // Only the moved shape's bounding box is tested against the box, where
                    // Minecraft tests the shape itself, so a stair or other partial block counts
                    // here whenever its bounds meet the box.
                    if (!shape.isEmpty() && shape.move(x, y, z).bounds().intersects(box)) shapes.add(shape.move(x, y, z));
                }
            }
        }
        return shapes;
    }

    default boolean noBlockCollision(Entity entity, AABB box) {
        return !getBlockCollisions(entity, box).iterator().hasNext();
    }
}
