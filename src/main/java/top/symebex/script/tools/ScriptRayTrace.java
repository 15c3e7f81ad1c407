/*
 * Casts a ray through a server level and reports the first block, fluid or entity it meets, as a
 * Result record that scripts read. The private cast checks distance, direction and collision mode,
 * then walks the blocks along the segment with BlockGetter.traverseBlocks. The walk stops at the
 * first block that passes the filter and has a hit shape, or at the first unloaded block. The
 * entity pass then searches only the stretch up to that block result and replaces it with a nearer
 * pickable entity. Each failure and miss comes back as a Result with hit false and a missReason,
 * not as an exception.
 */
package top.symebex.script.tools;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import noppes.npcs.api.IWorld;
import noppes.npcs.api.NpcAPI;
import noppes.npcs.api.entity.IEntity;

public final class ScriptRayTrace {
    /**
     * Settings for one cast: maxDistance must lie in 0 to 1024, and collisionMode must be VISUAL,
     * OUTLINE or COLLIDER. includePassableBlocks only matters in COLLIDER mode, where it swaps in
     * outline shapes.
     */
    public record Options(double maxDistance, boolean includeFluids, boolean includePassableBlocks,
                   IEntity<?> ignoreEntity, Predicate<IEntity<?>> entityFilter,
                   Predicate<ScriptWorld.BlockSnapshot> blockFilter, String collisionMode,
                   boolean traceBlocks, boolean traceEntities) { }

    /**
     * Outcome of a cast. hitType is BLOCK, ENTITY or MISS, and block fields are null for entity
     * hits. On a miss, hitPosition is where the ray stopped and missReason names why.
     */
    public record Result(boolean hit, String hitType, Position hitPosition, double hitDistance,
                  double hitDistanceSquared, String hitFace, ScriptMath.BlockPosition blockPosition,
                  IEntity<?> entity, ScriptWorld.BlockSnapshot blockState, boolean isInside, String missReason) { }

    /**
     * Defaults are collider shapes, no fluids, no filters, nothing ignored, and both blocks and
     * entities traced.
     */
    public Options options(double maxDistance) {
        return options(maxDistance, false, false, null, null, null, ClipContext.Block.COLLIDER.name(), true, true);
    }

    public Options options(double maxDistance, boolean includeFluids, boolean includePassableBlocks,
                    IEntity<?> ignoreEntity, Predicate<IEntity<?>> entityFilter,
                    Predicate<ScriptWorld.BlockSnapshot> blockFilter, String collisionMode,
                    boolean traceBlocks, boolean traceEntities) {
        return new Options(maxDistance, includeFluids, includePassableBlocks, ignoreEntity, entityFilter,
                blockFilter, collisionMode, traceBlocks, traceEntities);
    }

    public Result cast(IWorld worldWrapper, ScriptMath.Ray ray, Options options) {
        // Uses the trace switches stored in the options, while castBlocks and castEntities
        // override them.
        return cast(worldWrapper, ray, options, options.traceBlocks, options.traceEntities);
    }

    public Result castBlocks(IWorld worldWrapper, ScriptMath.Ray ray, Options options) {
        return cast(worldWrapper, ray, options, true, false);
    }

    public Result castEntities(IWorld worldWrapper, ScriptMath.Ray ray, Options options) {
        return cast(worldWrapper, ray, options, false, true);
    }

    /**
     * Checks blocks first, so that the entity pass can be limited to the stretch of the ray before
     * the block result.
     */
    private Result cast(IWorld worldWrapper, ScriptMath.Ray ray, Options options, boolean blocks, boolean entities) {
        var world = ScriptWorld.level(worldWrapper);
        double maximum = options.maxDistance;
        // Negated form so that NaN is rejected as well
        if (!(maximum >= 0 && maximum <= 1024)) return miss(ray.origin(), 0, "INVALID_DISTANCE");
        // Only the direction is normalized, so maxDistance is measured in blocks. With maxDistance
        // 10, origin (0, 64, 0) and direction (0, 0, 2), the end is (0, 64, 10).
        Position direction = ray.direction().normalize();
        Position endPosition = ray.origin().add(direction.scale(maximum));
        if (!ScriptWorld.valid(ray.origin()) || !ScriptWorld.valid(endPosition) || direction.isZero()) {
            return miss(ray.origin(), 0, "INVALID_RAY");
        }
        // In COLLIDER mode, includePassableBlocks switches to outline shapes, so blocks that have
        // an outline but no collision shape can still be hit.
        ClipContext.Block blockMode = switch (options.collisionMode) {
            case "VISUAL" -> ClipContext.Block.VISUAL;
            case "OUTLINE" -> ClipContext.Block.OUTLINE;
            case "COLLIDER" -> options.includePassableBlocks
                    ? ClipContext.Block.OUTLINE : ClipContext.Block.COLLIDER;
            default -> null;
        };
        if (blockMode == null) return miss(ray.origin(), 0, "INVALID_COLLISION_MODE");
        Vec3 start = ScriptWorld.vec(ray.origin());
        Vec3 end = ScriptWorld.vec(endPosition);
        Entity ignored = options.ignoreEntity == null ? null : options.ignoreEntity.getMCEntity();
        // The ignored entity is used for the shape collision context, and it is also excluded from
        // the entity candidates below.
        var context = new ClipContext(start, end, blockMode,
                options.includeFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE,
                ignored == null ? CollisionContext.empty() : CollisionContext.of(ignored));
        // The callback runs for each block position the segment crosses, in order. Returning null
        // moves on and a Result stops the walk. The final lambda supplies NO_HIT when every
        // position returned null.
        Result blockResult = BlockGetter.traverseBlocks(start, end, context, (clipContext, position) -> {
            BlockPos immutable = position.immutable();
            // An unloaded block ends the trace as a miss at the point where the ray enters that
            // block, or at the start if the start lies inside it. The box is inflated slightly so
            // a ray grazing its edge still yields a point.
            if (!ScriptWorld.loaded(world, immutable)) {
                var box = new AABB(immutable).inflate(1.0E-6);
                Vec3 point = box.contains(start) ? start : box.clip(start, end).orElse(start);
                return miss(ScriptWorld.position(point), start.distanceTo(point), "NOT_LOADED");
            }
            // The loaded check runs even when blocks are off, so an entity-only cast also stops at
            // an unloaded block and reports NOT_LOADED.
            if (!blocks || world.isOutsideBuildHeight(immutable)) return null;
            BlockState state = world.getBlockState(immutable);
            FluidState fluid = state.getFluidState();
            // Air with no fluid is skipped before the filter, so blockFilter never sees empty
            // space.
            if (state.isAir() && fluid.isEmpty()) return null;
            ScriptWorld.BlockSnapshot snapshot = ScriptWorld.snapshot(world, immutable, state);
            // A block rejected by blockFilter is passed through entirely, including any fluid in
            // it.
            if (options.blockFilter != null && !options.blockFilter.test(snapshot)) return null;
            BlockHitResult blockHit = world.clipWithInteractionOverride(start, end, immutable,
                    clipContext.getBlockShape(state, world, immutable), state);
            BlockHitResult fluidHit = clipContext.getFluidShape(fluid, world, immutable).clip(start, end, immutable);
            // Keeps the nearer of the block and fluid hits; on equal distance the block hit wins.
            BlockHitResult hit = fluidHit != null && (blockHit == null
                    || blockHit.getLocation().distanceToSqr(start) > fluidHit.getLocation().distanceToSqr(start))
                    ? fluidHit : blockHit;
            if (hit == null) return null;
            double distanceSquared = hit.getLocation().distanceToSqr(start);
            return new Result(true, "BLOCK", ScriptWorld.position(hit.getLocation()), Math.sqrt(distanceSquared),
                    distanceSquared, hit.getDirection().getName(),
                    new ScriptMath.BlockPosition(immutable.getX(), immutable.getY(), immutable.getZ()), null, snapshot,
                    hit.isInside(), null);
        }, clipContext -> miss(endPosition, maximum, "NO_HIT"));

        // A result at distance zero means the start is inside a hit block or an unloaded block, so
        // no entity can be nearer. A NO_HIT miss with maxDistance 0 still falls through to the
        // entity pass.
        if (!entities || (blockResult.hitDistance == 0 && !"NO_HIT".equals(blockResult.missReason))) {
            return blockResult;
        }
        // The block result's squared distance is the bound an entity must not exceed; for NO_HIT
        // it is maxDistance squared.
        double nearestSquared = blockResult.hitDistanceSquared;
        Entity nearest = null;
        Vec3 nearestPoint = null;
        // Candidates come from the box spanning the start and the block result's position, grown
        // by one block on every side as a margin.
        var entityBox = new AABB(start, ScriptWorld.vec(blockResult.hitPosition)).inflate(1.0);
        var candidates = world.getEntities(ignored, entityBox, Entity::isPickable);
        for (var entity : candidates) {
            var box = entity.getBoundingBox().inflate(entity.getPickRadius());
            // Each box is clipped against the full segment, and the distance check below drops
            // points beyond the block result.
            Vec3 point = box.contains(start) ? start : box.clip(start, end).orElse(null);
            if (point == null) continue;
            double distanceSquared = point.distanceToSqr(start);
            if (distanceSquared > nearestSquared) continue;
            // An entity exactly as far as a block hit or an unloaded boundary loses the tie. An
            // entity exactly at the end of a NO_HIT ray is still accepted.
            if (nearest == null && distanceSquared == nearestSquared && !"NO_HIT".equals(blockResult.missReason)) continue;
            // Ties between entities are broken by UUID to keep the result stable
            if (nearest != null && distanceSquared == nearestSquared
                    && entity.getUUID().compareTo(nearest.getUUID()) >= 0) continue;
            // The filter runs only for entities that would become the new nearest, so a rejected
            // entity never narrows the bound for the entities after it.
            if (options.entityFilter == null || options.entityFilter.test(NpcAPI.Instance().getIEntity(entity))) {
                nearest = entity;
                nearestPoint = point;
                nearestSquared = distanceSquared;
            }
        }
        // Entity hits carry no face, block position or snapshot. They count as inside when the
        // start lies within the entity's inflated box.
        return nearest == null ? blockResult
                : new Result(true, "ENTITY", ScriptWorld.position(nearestPoint), Math.sqrt(nearestSquared),
                nearestSquared, null, null, NpcAPI.Instance().getIEntity(nearest), null,
                nearestSquared == 0, null);
    }

    /**
     * The squared distance is derived from distance, so both distance fields stay consistent on a
     * miss.
     */
    private static Result miss(Position origin, double distance, String reason) {
        return new Result(false, "MISS", origin, distance, distance * distance, null, null, null, null, false, reason);
    }
}
