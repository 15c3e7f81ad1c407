// Stand-in for Minecraft's BlockGetter: only what this project uses.
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    default int getLightEmission(BlockPos pos) {
        // This stub always returns 0, while Minecraft asks the block state at the position for its
        // light emission.
        return 0;
    }

    default int getMaxLightLevel() {
        return 15;
    }

    default BlockHitResult clip(ClipContext context) {
        return traverseBlocks(context.getFrom(), context.getTo(), context, (ctx, pos) -> {
            BlockState state = getBlockState(pos);
            FluidState fluid = getFluidState(pos);
            Vec3 from = ctx.getFrom();
            Vec3 to = ctx.getTo();
            BlockHitResult blockHit = clipWithInteractionOverride(from, to, pos, ctx.getBlockShape(state, this, pos), state);
            BlockHitResult fluidHit = ctx.getFluidShape(fluid, this, pos).clip(from, to, pos);
            double b = blockHit == null ? Double.MAX_VALUE : from.distanceToSqr(blockHit.getLocation());
            double f = fluidHit == null ? Double.MAX_VALUE : from.distanceToSqr(fluidHit.getLocation());
            return b <= f ? blockHit : fluidHit;
        }, ctx -> {
            Vec3 d = ctx.getFrom().subtract(ctx.getTo());
            return BlockHitResult.miss(ctx.getTo(), VoxelShape.nearest(d), BlockPos.containing(ctx.getTo().x, ctx.getTo().y, ctx.getTo().z));
        });
    }

    default BlockHitResult clipWithInteractionOverride(Vec3 from, Vec3 to, BlockPos pos, VoxelShape shape, BlockState state) {
        // This stub clips the given shape only. In Minecraft, after a hit, the block's interaction
        // shape is also clipped, and if that hit is nearer the start, its face direction is used.
        return shape.clip(from, to, pos);
    }

    // Visits each block cell the segment crosses, in order from the start, until the visitor returns a result.
    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> visitor, Function<C, T> onMiss) {
        if (from.equals(to)) return onMiss.apply(context);
        double x1 = to.x - 1.0E-7 * Math.signum(to.x - from.x), y1 = to.y - 1.0E-7 * Math.signum(to.y - from.y), z1 = to.z - 1.0E-7 * Math.signum(to.z - from.z);
        double x0 = from.x, y0 = from.y, z0 = from.z;
        int bx = (int) Math.floor(x0), by = (int) Math.floor(y0), bz = (int) Math.floor(z0);
        T first = visitor.apply(context, new BlockPos(bx, by, bz));
        if (first != null) return first;
        double dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        int sx = dx > 0 ? 1 : dx < 0 ? -1 : 0, sy = dy > 0 ? 1 : dy < 0 ? -1 : 0, sz = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx, tdy = sy == 0 ? Double.MAX_VALUE : sy / dy, tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = tdx * (sx > 0 ? 1.0 - (x0 - Math.floor(x0)) : x0 - Math.floor(x0));
        double ty = tdy * (sy > 0 ? 1.0 - (y0 - Math.floor(y0)) : y0 - Math.floor(y0));
        double tz = tdz * (sz > 0 ? 1.0 - (z0 - Math.floor(z0)) : z0 - Math.floor(z0));
        while (tx <= 1.0 || ty <= 1.0 || tz <= 1.0) {
            if (tx < ty) {
                if (tx < tz) {
                    bx += sx;
                    tx += tdx;
                } else {
                    bz += sz;
                    tz += tdz;
                }
            } else if (ty < tz) {
                by += sy;
                ty += tdy;
            } else {
                bz += sz;
                tz += tdz;
            }
            T result = visitor.apply(context, new BlockPos(bx, by, bz));
            if (result != null) return result;
        }
        return onMiss.apply(context);
    }
}
