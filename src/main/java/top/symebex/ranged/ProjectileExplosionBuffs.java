/*
 * Measures whether a hurt call on a living entity really lowered its health or absorption, and
 * holds per-thread state for a projectile impact. Each applyDamage call pushes a thread-local
 * attempt record, calls hurt, then restores the outer record. As a result, markCancelled invoked
 * during that hurt call flags only the innermost attempt.
 */
package top.symebex.ranged;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;

/**
 * Tracks the active projectile impact and whether a damage attempt actually
 * reduced the target's health or absorption.
 */
public final class ProjectileExplosionBuffs {
    /**
     * Per-thread slot for the impact being processed, so separate threads never see each other's
     * impact.
     */
    public static final ThreadLocal<Impact> ACTIVE = new ThreadLocal<>();

    private static final ThreadLocal<DamageAttempt> DAMAGE_ATTEMPT = new ThreadLocal<>();

    private static final class DamageAttempt {
        final LivingEntity entity;
        boolean cancelled;

        DamageAttempt(LivingEntity entity) {
            this.entity = entity;
        }
    }

    public record DamageResult(boolean accepted, boolean damaged) {
    }

    public static final class Impact {
        public Explosion explosion;
        /**
         * Entities recorded for this impact; a HashSet, so each entity appears at most once.
         */
        public final Set<LivingEntity> damaged = new HashSet<>();
    }

    public static boolean didDamage(LivingEntity entity, DamageSource source, float amount) {
        return applyDamage(entity, source, amount).damaged();
    }

    public static DamageResult applyDamage(LivingEntity entity, DamageSource source, float amount) {
        float health = entity.getHealth();
        float absorption = entity.getAbsorptionAmount();
        // Saving the outer attempt lets a hurt call that re-enters applyDamage run its own attempt
        // and hand the outer one back in the finally block.
        DamageAttempt previous = DAMAGE_ATTEMPT.get();
        DamageAttempt current = new DamageAttempt(entity);
        DAMAGE_ATTEMPT.set(current);
        try {
            boolean accepted = entity.hurt(source, amount);
            // Example: health 20 and absorption 4 before the call; if hurt returns true and leaves
            // health 20 and absorption 0, damaged is true. A markCancelled on this entity during
            // hurt forces it to false.
            boolean damaged = accepted && !current.cancelled && (entity.getHealth() < health
                    || entity.getAbsorptionAmount() < absorption);
            return new DamageResult(accepted, damaged);
        } finally {
            if (previous == null) {
                DAMAGE_ATTEMPT.remove();
            } else {
                DAMAGE_ATTEMPT.set(previous);
            }
        }
    }

    public static void markCancelled(LivingEntity entity) {
        DamageAttempt attempt = DAMAGE_ATTEMPT.get();
        // Flags only the innermost attempt, and only when it targets this same entity instance;
        // otherwise the call does nothing.
        if (attempt != null && attempt.entity == entity) {
            attempt.cancelled = true;
        }
    }
}
