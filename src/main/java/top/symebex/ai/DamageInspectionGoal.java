/*
 * Moves an NPC to a requested point, waits there briefly, then ends. The controller calls request
 * to set the point and mark it pending; the goal selector then drives canUse, start, tick,
 * canContinueToUse and stop. The pending flag is the switch: cancel, a finished wait, the travel
 * cap or a nearby target clears it, and the goal ends at its next continue check. updateTarget
 * resets the counters and the path of a goal that is already running.
 */
package top.symebex.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

import noppes.npcs.entity.EntityNPCInterface;

public final class DamageInspectionGoal extends Goal {
    /**
     * Squared horizontal distance, so arrival means within 0.5 blocks of the point.
     */
    private static final double ARRIVAL_DISTANCE_SQR = 0.25;
    /**
     * Ticks the NPC stays at the point after arriving.
     */
    private static final int OBSERVE_TICKS = 20;
    /**
     * Ticks allowed to reach the point before giving up; not applied once the wait at the point
     * has begun.
     */
    private static final int MAX_TRAVEL_TICKS = 800;

    private final EntityNPCInterface npc;
    private boolean pending;
    private double targetX;
    private double targetY;
    private double targetZ;
    /**
     * ticks counts from start or updateTarget; observeTicks counts ticks spent at the point.
     */
    private int ticks;
    private int observeTicks;
    private int idleTicks;

    public DamageInspectionGoal(EntityNPCInterface npc) {
        this.npc = npc;
        // Only the MOVE flag, so it competes with other movement goals.
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    public void request(double x, double y, double z) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.pending = true;
    }

    public void cancel() {
        pending = false;
        ticks = 0;
        observeTicks = 0;
        PathNavigation navigation = npc.getNavigation();
        if (navigation != null) {
            navigation.stop();
        }
    }

    public void updateTarget(double x, double y, double z) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.ticks = 0;
        this.observeTicks = 0;
        this.idleTicks = 0;
        PathNavigation navigation = npc.getNavigation();
        if (navigation != null) {
            navigation.moveTo(x, y, z, 1.0D);
        }
    }

    public boolean isPending() {
        return pending;
    }

    @Override
    public boolean canUse() {
        // Followers cannot start an inspection. Attacking or interacting blocks the start and
        // ends a running one.
        return pending && npc.isAlive() && !npc.isKilled() && !npc.isPassenger() && !npc.isFollower()
                && !npc.isAttacking() && !npc.isInteracting();
    }

    @Override
    public boolean canContinueToUse() {
        // Unlike canUse, being a follower does not stop a running inspection; observeTicks above
        // zero lifts the 800-tick cap so the wait is not cut short by it.
        return pending
                && npc.isAlive()
                && !npc.isKilled()
                && !npc.isPassenger()
                && !npc.isAttacking()
                && !npc.isInteracting()
                && (observeTicks > 0 || ticks < MAX_TRAVEL_TICKS);
    }

    @Override
    public void start() {
        ticks = 0;
        observeTicks = 0;
        idleTicks = 0;
        PathNavigation navigation = npc.getNavigation();
        if (navigation != null) {
            navigation.moveTo(targetX, targetY, targetZ, 1.0D);
        }
    }

    @Override
    public void tick() {
        ticks++;
        LivingEntity target = npc.getTarget();
        // A live target within 8 blocks (64 squared) ends the inspection right away.
        if (target != null && target.isAlive() && target.distanceToSqr(npc) <= 64.0D) {
            pending = false;
            return;
        }

        double dx = npc.getX() - targetX;
        double dz = npc.getZ() - targetZ;
        if (dx * dx + dz * dz <= ARRIVAL_DISTANCE_SQR) {
            PathNavigation navigation = npc.getNavigation();
            if (navigation != null) {
                navigation.stop();
            }
            // Observing counts up from the arrival, so the inspection ends after OBSERVE_TICKS.
            if (++observeTicks >= OBSERVE_TICKS) {
                pending = false;
            }
        } else if (ticks >= MAX_TRAVEL_TICKS) {
            pending = false;
        }

        // When the path is done or navigation is missing, the move control is steered straight at
        // the point each tick, covering a finished path that stops short of the 0.5-block radius.
        if (npc.getNavigation() != null && !npc.getNavigation().isDone()) {
            idleTicks = 0;
        } else {
            npc.getMoveControl().setWantedPosition(targetX, targetY, targetZ, 1.0D);
            idleTicks++;
        }
    }

    @Override
    public void stop() {
        PathNavigation navigation = npc.getNavigation();
        if (navigation != null) {
            navigation.stop();
        }
        // The idle animation from the NPC's AI settings is restored only when no attack or
        // interaction has taken over.
        if (!npc.isAttacking() && !npc.isInteracting()) {
            npc.setCurrentAnimation(npc.ais.getAnimation());
            npc.refreshDimensions();
        }
    }
}
