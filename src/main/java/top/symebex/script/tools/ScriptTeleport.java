/*
 * Teleports server-side entities and searches for a nearby position where they can stand. teleport
 * and teleportToWorld resolve a ServerLevel and hand off to move. move rejects dead entities, a
 * dimension change that is not allowed and some vehicle cases, then calls search with the entity's
 * own bounding box before calling teleportTo. search checks the requested point with
 * ScriptWorld.validate plus a hazard scan of blocks. When safeSearch is on, it then walks nearby
 * block centres until one passes or the candidate budget runs out. Every outcome is a Result
 * carrying a status string and the number of positions tested.
 */
package top.symebex.script.tools;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import noppes.npcs.api.IWorld;
import noppes.npcs.api.entity.IEntity;

/** Teleportation and safe placement search. */
public final class ScriptTeleport {

  /**
   * Limits enforced by search: searchRadius and verticalRange are 0 to 32 blocks, entity width and
   * height are above 0 and at most 32, and maxCandidates is 1 to 4096, a count that includes the
   * requested position itself.
   */
  public record SearchOptions(
      int searchRadius,
      int verticalRange,
      boolean requireSolidGround,
      boolean requireNoCollision,
      boolean requireNoLiquid,
      boolean allowHazard,
      double entityWidth,
      double entityHeight,
      int maxCandidates) {}

  public record Options(
      boolean preserveVelocity,
      boolean preserveRotation,
      boolean preserveVehicle,
      boolean safeSearch,
      SearchOptions searchOptions,
      String dimensionChangePolicy) {}

  public record Result(
      boolean success,
      String status,
      String reason,
      Position requestedPosition,
      Position actualPosition,
      int searchedCandidates) {}

  /**
   * Defaults to requiring solid ground, no collision and no liquid, and to rejecting hazardous
   * blocks.
   */
  public SearchOptions searchOptions(int searchRadius, int verticalRange, double entityWidth, double entityHeight, int maxCandidates) {
    return searchOptions(searchRadius, verticalRange, true, true, true, false, entityWidth, entityHeight, maxCandidates);
  }

  public SearchOptions searchOptions(
      int searchRadius,
      int verticalRange,
      boolean requireSolidGround,
      boolean requireNoCollision,
      boolean requireNoLiquid,
      boolean allowHazard,
      double entityWidth,
      double entityHeight,
      int maxCandidates) {
    return new SearchOptions(
        searchRadius,
        verticalRange,
        requireSolidGround,
        requireNoCollision,
        requireNoLiquid,
        allowHazard,
        entityWidth,
        entityHeight,
        maxCandidates);
  }

  /**
   * Keeps rotation but not velocity or vehicle, denies dimension change, and leaves searchOptions
   * null so that move falls back to its built-in defaults.
   */
  public Options options(boolean safeSearch) {
    return options(false, true, false, safeSearch, null, "DENY");
  }

  public Options options(
      boolean preserveVelocity,
      boolean preserveRotation,
      boolean preserveVehicle,
      boolean safeSearch,
      SearchOptions searchOptions,
      String dimensionChangePolicy) {
    return new Options(
        preserveVelocity,
        preserveRotation,
        preserveVehicle,
        safeSearch,
        searchOptions,
        dimensionChangePolicy);
  }

  /**
   * No entity is passed for validation to ignore, and safeSearch is forced on, so an unusable
   * requested point starts the neighbourhood scan.
   */
  public Result findSafePosition(IWorld world, Position requested,
      SearchOptions options) {
    return search(ScriptWorld.level(world), requested, options, null, true);
  }

  public Result teleport(IEntity<?> entity, Position position,
      Options options) {
    ScriptWorld.server();
    var minecraft = entity.getMCEntity();
    // Only entities in a ServerLevel are moved; any other level gives WORLD_UNAVAILABLE with zero
    // candidates.
    return minecraft.level() instanceof ServerLevel level
        ? move(minecraft, level, position, options) : fail(position, "WORLD_UNAVAILABLE", 0);
  }

  public Result teleportToWorld(IEntity<?> entity, IWorld world,
      Position position, Options options) {
    ServerLevel level = ScriptWorld.level(world);
    return move(entity.getMCEntity(), level, position, options);
  }

  private Result move(Entity entity, ServerLevel level, Position position, Options options) {
    // Removed or dead entities fail before any option or position checks run.
    if (entity.isRemoved() || !entity.isAlive()) return fail(position, "ENTITY_INVALID", 0);
    boolean crossing = entity.level() != level;
    // A dimension change needs the policy to be exactly "ALLOW" (case-sensitive; null denies). An
    // entity with passengers is always refused. A riding entity is refused only when
    // preserveVehicle is set.
    if ((crossing && !"ALLOW".equals(options.dimensionChangePolicy))
        || (options.preserveVehicle && entity.isPassenger()) || entity.isVehicle()) {
      return fail(position, "UNSUPPORTED", 0);
    }
    // Without search options this uses radius 4, vertical range 3 and 128 candidates; the 1.0
    // sizes are overwritten just below.
    var requested = options.searchOptions == null ? searchOptions(4, 3, 1.0, 1.0, 128)
        : options.searchOptions;
    // The entity's own bounding box replaces the supplied size.
    var validationOptions = new SearchOptions(requested.searchRadius, requested.verticalRange,
        requested.requireSolidGround, requested.requireNoCollision, requested.requireNoLiquid,
        requested.allowHazard, entity.getBbWidth(), entity.getBbHeight(), requested.maxCandidates);
    // The entity is passed as the ignored entity for ScriptWorld.validate. With safeSearch off,
    // the requested point must pass as it is.
    var found = search(level, position, validationOptions, entity, options.safeSearch);
    if (!found.success) return found;
    var target = found.actualPosition;
    // Velocity is read before teleportTo so that it can be restored afterwards when
    // preserveVelocity is set.
    var velocity = entity.getDeltaMovement();
    // Without preserveRotation, both yaw and pitch are reset to 0.
    float yaw = options.preserveRotation ? entity.getYRot() : 0;
    float pitch = options.preserveRotation ? entity.getXRot() : 0;
    // An empty relative-movement set makes the target coordinates absolute.
    if (!entity.teleportTo(level, target.x(), target.y(), target.z(), Set.of(), yaw, pitch)) {
      return fail(position, crossing ? "DIMENSION_CHANGE_FAILED" : "INVALID_TARGET",
          found.searchedCandidates);
    }
    // A dimension change may replace the entity instance.
    var result = crossing ? level.getEntity(entity.getUUID()) : entity;
    // If the entity cannot be found in the new level, velocity is left untouched and the reported
    // position stays the searched target. Otherwise the position is read back from the entity.
    if (result != null) {
      result.setDeltaMovement(options.preserveVelocity ? velocity : Vec3.ZERO);
      target = ScriptWorld.position(result.position());
    }
    return new Result(true, "SUCCESS", null, position, target, found.searchedCandidates);
  }

  private Result search(
      ServerLevel level,
      Position requested,
      SearchOptions options,
      Entity ignored,
      boolean safeSearch) {
    // The !(x > 0) form also rejects NaN widths and heights.
    if (!ScriptWorld.valid(requested)
        || options.searchRadius < 0 || options.searchRadius > 32
        || options.verticalRange < 0 || options.verticalRange > 32
        || options.maxCandidates < 1 || options.maxCandidates > 4096
        || !(options.entityWidth > 0) || options.entityWidth > 32
        || !(options.entityHeight > 0) || options.entityHeight > 32) {
      return fail(requested, "INVALID_TARGET", 0);
    }
    // Solid ground is required only under safeSearch; requireNoCollision fills two of the
    // validation flags.
    var validation = new ScriptWorld.PositionValidationOptions(false,
        safeSearch && options.requireSolidGround, options.requireNoCollision,
        options.requireNoLiquid, options.entityWidth, options.entityHeight,
        options.requireNoCollision);
    var invalidReason = ScriptWorld.validate(level, requested, validation, ignored);
    // The requested point is accepted as it is when it validates and there is no safe search,
    // hazards are allowed, or no hazard is found; it counts as one candidate.
    if (invalidReason == null && (!safeSearch || options.allowHazard
        || !hazard(level, requested, options))) {
      return new Result(true, "SUCCESS", null, requested, requested, 1);
    }
    // Reached without safe search only when validate returned a reason, so that reason becomes the
    // status.
    if (!safeSearch) return fail(requested, invalidReason, 1);
    int tested = 1;
    var center = ScriptWorld.block(requested);
    // withinManhattan yields positions in order of increasing Manhattan distance from the centre
    // block, so the first passing candidate is the nearest by that measure.
    for (var candidate : BlockPos.withinManhattan(center, options.searchRadius,
        options.verticalRange, options.searchRadius)) {
      // The budget already includes the requested point, so maxCandidates 1 ends the scan before
      // any candidate is tested.
      if (tested == options.maxCandidates) break;
      double dx = candidate.getX() + 0.5 - requested.x();
      double dz = candidate.getZ() + 0.5 - requested.z();
      // Horizontal distance is measured circularly from the requested point; vertical distance is
      // limited only by verticalRange. Example: with radius 4 and requested x and z at 0.5, the
      // offset (3, 3) gives 18 > 16 and is skipped.
      if (dx * dx + dz * dz > options.searchRadius * options.searchRadius) continue;
      // The candidate is centred in its block, with feet at the block's floor y.
      var position = new Position(candidate.getX() + 0.5, candidate.getY(),
          candidate.getZ() + 0.5);
      // Skips the requested point, which was already tested and counted.
      if (position.equals(requested)) continue;
      tested++;
      if (ScriptWorld.validate(level, position, validation, ignored) == null
          && (options.allowHazard || !hazard(level, position, options))) {
        return new Result(true, "SUCCESS", null, requested, position, tested);
      }
    }
    return fail(requested, "NO_SAFE_POSITION", tested);
  }

  /**
   * Scans every block overlapping the entity box, from 0.01 below the feet (so the block being
   * stood on, such as magma, is included) up to head height. Example: width 1 at x 10.5 spans x
   * blocks 10 and 11, because 11.0 falls in block 11.
   */
  private boolean hazard(ServerLevel level, Position position, SearchOptions options) {
    double half = options.entityWidth / 2;
    var min = BlockPos.containing(position.x() - half, position.y() - 0.01, position.z() - half);
    var max = BlockPos.containing(position.x() + half, position.y() + options.entityHeight,
        position.z() + half);
    for (var checked : BlockPos.betweenClosed(min, max)) {
      BlockState state = level.getBlockState(checked);
      if (state.is(BlockTags.FIRE) || state.is(Blocks.LAVA)
          || state.is(Blocks.CACTUS) || state.is(Blocks.MAGMA_BLOCK)
          || state.is(Blocks.CAMPFIRE) || state.is(Blocks.SOUL_CAMPFIRE)
          || state.is(Blocks.POWDER_SNOW) || state.is(Blocks.SWEET_BERRY_BUSH)
          || state.is(Blocks.WITHER_ROSE)) return true;
    }
    return false;
  }

  /**
   * The reason repeats the status, and actualPosition is null on every failure.
   */
  private static Result fail(Position requested, String status, int tested) {
    return new Result(false, status, status, requested, null, tested);
  }
}
