// Stand-in for Minecraft's PathNavigation: only what this project uses.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

// Plain pathing: a path is the straight line of block steps from the mob to the target,
// followed node by node through the move control. Blocks are not consulted.
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    protected int tick;
    protected int lastStuckCheck;
    protected Vec3 lastStuckCheckPos = Vec3.ZERO;
    protected float maxDistanceToWaypoint = 0.5F;
    protected boolean hasDelayedRecomputation;
    protected long timeLastRecompute;
    private BlockPos targetPos;
    private int reachRange;
    private float maxVisitedNodesMultiplier = 1.0F;
    private boolean isStuck;
    private boolean canFloat;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public void resetMaxVisitedNodesMultiplier() {
        maxVisitedNodesMultiplier = 1.0F;
    }

    public void setMaxVisitedNodesMultiplier(float multiplier) {
        maxVisitedNodesMultiplier = multiplier;
    }

    public BlockPos getTargetPos() {
        return targetPos;
    }

    public void setSpeedModifier(double speed) {
        this.speedModifier = speed;
    }

    public void recomputePath() {
        if (level.getGameTime() - timeLastRecompute > 20L) {
            if (targetPos != null) {
                path = null;
                path = createPath(targetPos, reachRange);
                timeLastRecompute = level.getGameTime();
                hasDelayedRecomputation = false;
            }
        } else {
            hasDelayedRecomputation = true;
        }
    }

    public final Path createPath(double x, double y, double z, int reach) {
        return createPath(BlockPos.containing(x, y, z), reach);
    }

    public Path createPath(Stream<BlockPos> targets, int reach) {
        return createPath(targets.collect(Collectors.toSet()), 8, false, reach);
    }

    public Path createPath(Set<BlockPos> targets, int reach) {
        return createPath(targets, 8, false, reach);
    }

    public Path createPath(BlockPos target, int reach) {
        return createPath(Set.of(target), 8, false, reach);
    }

    public Path createPath(BlockPos target, int regionOffset, int reach) {
        return createPath(Set.of(target), regionOffset, false, reach);
    }

    public Path createPath(Entity entity, int reach) {
        return createPath(Set.of(entity.blockPosition()), 16, true, reach);
    }

    protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int reach) {
        return createPath(targets, regionOffset, offsetUpward, reach, (float) mob.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE));
    }

    /**
     * regionOffset, offsetUpward, followRange and the visited-node multiplier are ignored and the
     * nearest target wins; Minecraft's path finder uses them and can return null.
     */
    protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int reach, float followRange) {
        if (targets.isEmpty() || mob.getY() < level.getMinBuildHeight() || !canUpdatePath()) return null;
        if (path != null && !path.isDone() && targets.contains(targetPos)) return path;
        BlockPos start = mob.blockPosition();
        BlockPos target = null;
        double best = Double.MAX_VALUE;
        for (BlockPos pos : targets) {
            double d = start.distSqr(pos);
            if (d < best) {
                best = d;
                target = pos;
            }
        }
        Path result = straightPath(start, target, reach);
        targetPos = target;
        reachRange = reach;
        resetStuckTimeout();
        return result;
    }

    private static Path straightPath(BlockPos start, BlockPos target, int reach) {
        List<Node> nodes = new ArrayList<>();
        int dx = target.getX() - start.getX(), dy = target.getY() - start.getY(), dz = target.getZ() - start.getZ();
        int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            Node node = new Node(start.getX() + (int) Math.round(dx * t), start.getY() + (int) Math.round(dy * t), start.getZ() + (int) Math.round(dz * t));
            if (nodes.isEmpty() || !nodes.get(nodes.size() - 1).equals(node)) nodes.add(node);
        }
        if (nodes.isEmpty()) nodes.add(new Node(target.getX(), target.getY(), target.getZ()));
        // Stop once within reach of the target.
        while (nodes.size() > 1 && nodes.get(nodes.size() - 2).distanceManhattan(new Node(target.getX(), target.getY(), target.getZ())) <= reach) {
            nodes.remove(nodes.size() - 1);
        }
        return new Path(nodes, target, true);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(x, y, z, 1), speed);
    }

    public boolean moveTo(double x, double y, double z, int reach, double speed) {
        return moveTo(createPath(x, y, z, reach), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        Path created = createPath(entity, 1);
        return created != null && moveTo(created, speed);
    }

    public boolean moveTo(Path newPath, double speed) {
        if (newPath == null) {
            path = null;
            return false;
        }
        if (!newPath.sameAs(path)) path = newPath;
        if (isDone()) return false;
        trimPath();
        if (path.getNodeCount() <= 0) return false;
        speedModifier = speed;
        Vec3 pos = getTempMobPos();
        lastStuckCheck = tick;
        lastStuckCheckPos = pos;
        return true;
    }

    public Path getPath() {
        return path;
    }

    public void tick() {
        tick++;
        if (hasDelayedRecomputation) recomputePath();
        if (isDone()) return;
        if (canUpdatePath()) {
            followThePath();
        }
        if (!isDone()) {
            Vec3 next = path.getNextEntityPos(mob);
            // Minecraft passes a ground-adjusted Y here rather than the node's own Y.
            mob.getMoveControl().setWantedPosition(next.x, next.y, next.z, speedModifier);
        }
    }

    protected void followThePath() {
        Vec3 pos = getTempMobPos();
        maxDistanceToWaypoint = mob.getBbWidth() > 0.75F ? mob.getBbWidth() / 2.0F : 0.75F - mob.getBbWidth() / 2.0F;
        BlockPos next = path.getNextNodePos();
        double dx = Math.abs(mob.getX() - (next.getX() + 0.5));
        double dy = Math.abs(mob.getY() - next.getY());
        double dz = Math.abs(mob.getZ() - (next.getZ() + 0.5));
        if (dx < maxDistanceToWaypoint && dz < maxDistanceToWaypoint && dy < 1.0) path.advance();
        doStuckDetection(pos);
    }

    /**
     * Only this distance check is kept; Minecraft also stops the path when the mob stays too long
     * on one waypoint.
     */
    protected void doStuckDetection(Vec3 pos) {
        if (tick - lastStuckCheck > 100) {
            float speed = mob.getSpeed() >= 1.0F ? mob.getSpeed() : mob.getSpeed() * mob.getSpeed();
            if (pos.distanceToSqr(lastStuckCheckPos) < speed * 100 * 0.25F * speed * 100 * 0.25F) {
                isStuck = true;
                stop();
            }
            lastStuckCheck = tick;
            lastStuckCheckPos = pos;
        }
    }

    private void resetStuckTimeout() {
        isStuck = false;
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public boolean isInProgress() {
        return !isDone();
    }

    public void stop() {
        path = null;
    }

    protected abstract Vec3 getTempMobPos();

    protected abstract boolean canUpdatePath();

    /**
     * Empty here; Minecraft lifts nodes that sit in a cauldron by one block.
     */
    protected void trimPath() {
    }

    /**
     * Always true here; Minecraft requires a solid block below pos.
     */
    public boolean isStableDestination(BlockPos pos) {
        return true;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public boolean canFloat() {
        return canFloat;
    }

    /**
     * pos is ignored; Minecraft also needs pos within the remaining node count of the midpoint
     * between the mob and the path's last node.
     */
    public boolean shouldRecomputePath(BlockPos pos) {
        return !hasDelayedRecomputation && path != null && !path.isDone() && path.getNodeCount() != 0;
    }

    public float getMaxDistanceToWaypoint() {
        return maxDistanceToWaypoint;
    }

    public boolean isStuck() {
        return isStuck;
    }
}
