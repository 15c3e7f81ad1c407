/*
 * Answers script questions about mob pathfinding: canReach computes a path to a target block and
 * returns a snapshot or a NAVIGATION failure code, while getState, getPath, getFailureReason and
 * stop inspect or halt the mob's current navigation. A weak map of Probe records, keyed by mob,
 * stores the server tick and outcome of the last canReach or stop for each mob. That record drives
 * the ten-tick rate limit in canReach, the reason getFailureReason returns and the CANCELLED state
 * after stop.
 */
package top.symebex.script.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

import noppes.npcs.api.entity.IEntity;

public final class ScriptNavigation {
    public record PathSnapshot(boolean isReachable, int nodeCount, double length,
        Position startPosition, Position targetPosition, List<Position> nodes,
        String status, String failureReason) {}
    public record Options(int accuracy, int maxNodes) {}

    private record Probe(int tick, String outcome) {}
    /**
     * Weak keys let a mob be collected without this map holding it.
     */
    private final WeakHashMap<Mob, Probe> probes = new WeakHashMap<>();

    public Options options(int accuracy, int maxNodes) {
        if (accuracy < 0 || accuracy > 8 || maxNodes < 1) {
            throw new IllegalArgumentException("Invalid accuracy or node limit");
        }
        return new Options(accuracy, maxNodes);
    }
    public OperationResult<PathSnapshot> canReach(IEntity<?> entity, Position target) {
        // Defaults are accuracy 1 and a 256-node cap.
        return canReach(entity, target, options(1, 256));
    }

    public OperationResult<PathSnapshot> canReach(IEntity<?> wrapper, Position target,
        Options options) {
        int tick = ScriptWorld.server().getTickCount();
        if (!(wrapper.getMCEntity() instanceof Mob mob)) {
            return OperationResult.failure("NAVIGATION", "ENTITY_NOT_MOB");
        }
        if (!(mob.level() instanceof ServerLevel level) || mob.isRemoved()) {
            return OperationResult.failure("NAVIGATION", "NAVIGATION_UNAVAILABLE");
        }
        // Failures from here on go through probe() and so start the rate-limit window, while the
        // two earlier failures leave the map untouched.
        if (!ScriptWorld.valid(target)) return probe(mob, tick, "TARGET_INVALID");
        BlockPos pos = ScriptWorld.block(target);
        if (level.isOutsideBuildHeight(pos)) return probe(mob, tick, "TARGET_INVALID");
        if (!ScriptWorld.loaded(level, pos)) return probe(mob, tick, "TARGET_UNLOADED");
        // At most one path computation per mob every 10 ticks
        Probe last = probes.get(mob);
        // For example, a probe at tick 100 blocks calls up to tick 109, and tick 110 passes; a
        // RATE_LIMITED answer records nothing, so it does not extend the window.
        if (last != null && tick - last.tick < 10) return OperationResult.failure("NAVIGATION", "RATE_LIMITED");
        Path path = mob.getNavigation().createPath(pos, options.accuracy);
        if (path == null || !path.canReach()) return probe(mob, tick, "NO_PATH");
        if (path.getNodeCount() > options.maxNodes) return probe(mob, tick, "PATH_TOO_LONG");
        // A success stores a null outcome, so getFailureReason returns null afterwards.
        probes.put(mob, new Probe(tick, null));
        return OperationResult.success(snapshot(path, "REACHABLE"));
    }

    private OperationResult<PathSnapshot> probe(Mob mob, int tick, String reason) {
        probes.put(mob, new Probe(tick, reason));
        return OperationResult.failure("NAVIGATION", reason);
    }

    public String getState(IEntity<?> wrapper) {
        ScriptWorld.server();
        if (!(wrapper.getMCEntity() instanceof Mob mob) || mob.isRemoved()) return "UNKNOWN";
        PathNavigation navigation = mob.getNavigation(); Path path = navigation.getPath();
        // With no path, CANCELLED is reported only when the last recorded outcome is the
        // INTERRUPTED written by stop().
        if (path == null) return "INTERRUPTED".equals(getFailureReason(wrapper)) ? "CANCELLED" : "IDLE";
        if (!navigation.isDone()) return "FOLLOWING";
        // A finished path counts as REACHED only if it could reach its target and the mob stands
        // within Manhattan distance 1 of the target block.
        return path.canReach() && mob.blockPosition().distManhattan(path.getTarget()) <= 1
            ? "REACHED" : "UNKNOWN";
    }

    public PathSnapshot getPath(IEntity<?> wrapper) {
        ScriptWorld.server();
        if (!(wrapper.getMCEntity() instanceof Mob mob)) return null;
        Path path = mob.getNavigation().getPath();
        return path == null ? null : snapshot(path, getState(wrapper));
    }

    public String getPathStatus(IEntity<?> wrapper) { return getState(wrapper); }
    public String getFailureReason(IEntity<?> wrapper) {
        ScriptWorld.server();
        if (!(wrapper.getMCEntity() instanceof Mob mob)) return "ENTITY_NOT_MOB";
        if (mob.isRemoved()) return "NAVIGATION_UNAVAILABLE";
        Probe probe = probes.get(mob);
        return probe == null ? null : probe.outcome;
    }

    public boolean stop(IEntity<?> wrapper) {
        int tick = ScriptWorld.server().getTickCount();
        if (!(wrapper.getMCEntity() instanceof Mob mob) || mob.isRemoved()) return false;
        mob.getNavigation().stop();
        // Recording this also starts a ten-tick window in which canReach answers RATE_LIMITED.
        probes.put(mob, new Probe(tick, "INTERRUPTED"));
        return true;
    }

    private PathSnapshot snapshot(Path path, String status) {
        ArrayList<Position> nodes = new ArrayList<>(path.getNodeCount());
        double length = 0;
        for (int i = 0; i < path.getNodeCount(); i++) {
            Node node = path.getNode(i); Position pos = new Position(node.x, node.y, node.z);
            // Length sums straight-line steps between consecutive nodes: (0,0,0), (1,0,0), (1,1,1)
            // gives 1 + √2 ≈ 2.414.
            if (!nodes.isEmpty()) length += pos.distance(nodes.get(nodes.size() - 1));
            nodes.add(pos);
        }
        BlockPos target = path.getTarget();
        return new PathSnapshot(path.canReach(), nodes.size(), length,
            nodes.isEmpty() ? null : nodes.get(0), new Position(target.getX(), target.getY(), target.getZ()),
            List.copyOf(nodes), status, path.canReach() ? null : "NO_PATH");
    }
}
