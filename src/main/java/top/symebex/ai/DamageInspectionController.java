/*
 * When a server-side NPC is hurt and no living attacker is within 8 blocks, sends it to walk
 * toward where the hit came from. onHurt finds a horizontal direction, scales it by the NPC's
 * inspection distance and hands the point to that NPC's single DamageInspectionGoal. GOALS keeps
 * one goal per NPC and is shared by install, remove, reset and onHurt; every access is
 * synchronized because WeakHashMap is not thread-safe, and weak keys let entries go with the NPC.
 * install puts the goal into the NPC's goal selector, and onHurt repaths the goal when the
 * selector is already running it.
 */
package top.symebex.ai;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import noppes.npcs.NoppesUtilServer;
import noppes.npcs.entity.EntityNPCInterface;

import top.symebex.mixin.MobGoalSelectorAccess;

public final class DamageInspectionController {
    /**
     * Attackers closer than this (compared squared, 64) get no inspection, and targets farther
     * than this are dropped.
     */
    private static final double ATTACKER_RANGE = 8.0;
    private static final Map<EntityNPCInterface, DamageInspectionGoal> GOALS = new WeakHashMap<>();

    private DamageInspectionController() {
    }

    public static void install(EntityNPCInterface npc) {
        if (npc == null || npc.level().isClientSide) return;
        DamageInspectionGoal goal;
        synchronized (GOALS) {
            // Reuses a goal onHurt may already have created, so the selector and the map hold the
            // same instance.
            goal = GOALS.computeIfAbsent(npc, DamageInspectionGoal::new);
        }
        MobGoalSelectorAccess access = (MobGoalSelectorAccess) npc;
        // Checked by identity so repeated installs do not add the goal twice; it goes in at
        // priority 0.
        boolean installed = access.symebex$getGoalSelector().getAvailableGoals().stream()
                .anyMatch(wrapped -> wrapped.getGoal() == goal);
        if (!installed) access.symebex$getGoalSelector().addGoal(0, goal);
    }

    public static void remove(EntityNPCInterface npc) {
        if (npc == null) return;
        DamageInspectionGoal goal;
        synchronized (GOALS) {
            goal = GOALS.remove(npc);
        }
        if (goal == null) return;
        // Cancel before removing so the NPC's navigation is stopped rather than left following the
        // inspection path.
        goal.cancel();
        MobGoalSelectorAccess access = (MobGoalSelectorAccess) npc;
        access.symebex$getGoalSelector().removeGoal(goal);
    }

    /**
     * Only stops a current inspection; the goal stays in the map and the selector for later hits.
     */
    public static void reset(EntityNPCInterface npc) {
        synchronized (GOALS) {
            DamageInspectionGoal goal = GOALS.get(npc);
            if (goal != null) goal.cancel();
        }
    }

    public static void onHurt(EntityNPCInterface npc, DamageSource source, float amount) {
        if (npc == null || npc.level().isClientSide || amount <= 0 || npc.isKilled()) return;
        if (!((DamageInspectionAccess) npc.advanced).symebex$isDamageInspectionEnabled()) return;

        DamageInspectionGoal existing;
        synchronized (GOALS) {
            existing = GOALS.get(npc);
        }
        // A pending inspection is cancelled first, so even a hit that returns early below ends the
        // old one.
        if (existing != null && existing.isPending()) existing.cancel();

        Entity sourceEntity = NoppesUtilServer.GetDamageSourcee(source);
        // A living attacker within 8 blocks is left to the NPC's normal combat, and no inspection
        // starts.
        if (sourceEntity instanceof LivingEntity attacker
                && attacker.isAlive()
                && attacker.distanceToSqr(npc) <= ATTACKER_RANGE * ATTACKER_RANGE) {
            return;
        }

        Vec3 direction = null;
        if (sourceEntity != null) {
            direction = new Vec3(sourceEntity.getX() - npc.getX(), 0, sourceEntity.getZ() - npc.getZ());
        }
        Vec3 sourcePosition = source.getSourcePosition();
        // Fallbacks, each used when the previous direction is missing or nearly zero: the source
        // entity, then the damage source position, then the NPC's own horizontal motion.
        if ((direction == null || direction.horizontalDistanceSqr() < 1.0E-6) && sourcePosition != null) {
            direction = new Vec3(sourcePosition.x - npc.getX(), 0, sourcePosition.z - npc.getZ());
        }
        if (direction == null || direction.horizontalDistanceSqr() < 1.0E-6) {
            Vec3 motion = npc.getDeltaMovement();
            direction = new Vec3(motion.x, 0, motion.z);
        }
        if (direction.horizontalDistanceSqr() < 1.0E-6) return;
        // Example: NPC at x 0, z 0 and attacker at x 30, z 40 give (30, 0, 40), normalized to
        // (0.6, 0, 0.8); with distance 10 the point is x 6, z 8, at the NPC's own height.
        direction = direction.normalize();

        double inspectDistance = ((DamageInspectionAccess) npc.advanced).symebex$getInspectionDistance();
        double x = npc.getX() + direction.x * inspectDistance;
        double z = npc.getZ() + direction.z * inspectDistance;
        double y = npc.getY();

        DamageInspectionGoal goal;
        synchronized (GOALS) {
            goal = GOALS.computeIfAbsent(npc, DamageInspectionGoal::new);
        }
        // request marks the goal pending so the selector starts it; updateTarget repaths a running one.
        goal.request(x, y, z);
        boolean running = ((MobGoalSelectorAccess) npc).symebex$getGoalSelector().getAvailableGoals().stream()
                .anyMatch(wrapped -> wrapped.getGoal() == goal && wrapped.isRunning());
        if (running) goal.updateTarget(x, y, z);
        // The goal's tick ends an inspection while a live target is within 8 blocks; a farther
        // target is cleared here instead.
        if (npc.getTarget() != null && npc.getTarget().distanceToSqr(npc) > ATTACKER_RANGE * ATTACKER_RANGE) {
            npc.setTarget(null);
        }
    }
}
