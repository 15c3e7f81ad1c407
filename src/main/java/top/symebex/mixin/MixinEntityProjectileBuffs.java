/*
 * Copies a ranged stat block's potion buffs and flight effects onto the projectile when its stats
 * are applied, and gives those buffs to whatever it damages. Direct hits go through
 * ProjectileExplosionBuffs.applyDamage. For explosions, an Impact is published in the ACTIVE slot
 * so damaged entities are collected, and those entities then receive the buffs. The collected
 * victims also restrict the stock splash effect and fire calls in onHit to entities the explosion
 * really damaged, and the set is emptied when onHit returns.
 */
package top.symebex.mixin;

import bin.cnpcplus.melee.MeleeBuff;
import bin.cnpcplus.melee.MeleeBuffUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

import noppes.npcs.entity.EntityProjectile;
import noppes.npcs.entity.data.DataRanged;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.drop.fx.DropFxConfig;
import top.symebex.drop.fx.runtime.ProjectileFxTracker;
import top.symebex.ranged.ProjectileExplosionBuffs;
import top.symebex.ranged.RangedBuffStore;
import top.symebex.ranged.RangedFxStore;

@Mixin(value = EntityProjectile.class, remap = false)
public abstract class MixinEntityProjectileBuffs {

    /**
     * Maps a buff id to an int array read as amplifier then seconds; it stays empty unless
     * getStatProperties sees stats with buffs.
     */
    @Unique
    private Map<String, int[]> symebex$buffs = Collections.emptyMap();

    /**
     * Copies of the flight FX configs taken from the stats; they stay empty when the stats have
     * none.
     */
    @Unique
    private List<DropFxConfig> symebex$fxs = Collections.emptyList();

    @Unique
    // Entities damaged by the last explosion; only they get the stock splash effects.
    // Cleared before every explosion call.
    private Set<LivingEntity> symebex$splashVictims = Set.of();

    @Inject(method = "getStatProperties", at = @At("RETURN"), remap = false)
    private void symebex$snapshotOnLaunch(DataRanged stats, CallbackInfo ci) {
        if (stats == null) return;
        // Arrays are copied so later edits to the stat block do not change a projectile already in
        // flight. A null array becomes empty, and applyBuffs skips it. LinkedHashMap keeps the
        // source's iteration order.
        Map<String, int[]> buffs = RangedBuffStore.peek(stats);
        if (buffs == null || buffs.isEmpty()) {
            symebex$buffs = Collections.emptyMap();
        } else {
            Map<String, int[]> copy = new LinkedHashMap<>();
            for (Map.Entry<String, int[]> e : buffs.entrySet()) {
                int[] v = e.getValue();
                copy.put(e.getKey(), v == null ? new int[0] : Arrays.copyOf(v, v.length));
            }
            symebex$buffs = copy;
        }
        List<DropFxConfig> fxs = RangedFxStore.peek(stats);
        if (fxs == null || fxs.isEmpty()) {
            symebex$fxs = Collections.emptyList();
        } else {
            List<DropFxConfig> copy = new ArrayList<>(fxs.size());
            // ProjectileFxTracker receives the same list of copies that this field holds; with no
            // FX the projectile is not tracked.
            for (DropFxConfig c : fxs) copy.add(c.copy());
            symebex$fxs = copy;
            // Attach the flight FX to this projectile.
            ProjectileFxTracker.track(
                    (EntityProjectile) (Object) this,
                    copy,
                    RangedFxStore.follows(stats)
            );
        }
    }

    @Redirect(
            method = "onHit",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"
            ),
            require = 1
    )
    private boolean symebex$applyBuffsOnHit(Entity target, DamageSource source, float amount) {
        // On the server, damage to a living target goes through applyDamage. If nothing was
        // damaged, no buffs apply and onHit sees false; otherwise the buffs apply and onHit
        // receives the result's accepted flag.
        if (target instanceof LivingEntity victim && victim.level() instanceof ServerLevel) {
            ProjectileExplosionBuffs.DamageResult result =
                    ProjectileExplosionBuffs.applyDamage(victim, source, amount);
            if (!result.damaged()) return false;
            symebex$applyBuffs(victim);
            return result.accepted();
        }
        // Otherwise fall back to the original call.
        return target.hurt(source, amount);
    }

    @Unique
    private void symebex$applyBuffs(LivingEntity victim) {
        // Buffs apply in map order, and every victim gets the same snapshot.
        for (Map.Entry<String, int[]> entry : symebex$buffs.entrySet()) {
            int[] value = entry.getValue();
            // Each entry needs amplifier and seconds; skip incomplete arrays.
            if (value == null || value.length < 2) continue;
            // symebex:fire sets the victim alight for the clamped seconds instead of adding an
            // effect, so its amplifier is unused.
            if ("symebex:fire".equals(entry.getKey())) {
                victim.igniteForSeconds(MeleeBuff.clampSeconds(value[1]));
                continue;
            }

            // Ids that do not resolve to a mob effect are skipped silently.
            Holder<MobEffect> effect = MeleeBuffUtil.holderOf(entry.getKey());
            if (effect == null) continue;
            // Clamped seconds are turned into ticks at 20 per second, so a clamped 5 gives 100
            // ticks, while the amplifier is clamped separately.
            victim.addEffect(new MobEffectInstance(
                    effect,
                    MeleeBuff.clampSeconds(value[1]) * 20,
                    MeleeBuff.clampAmp(value[0])
            ));
        }
    }

    @Redirect(
            method = "onHit",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;explode(Lnet/minecraft/world/entity/Entity;DDDFZLnet/minecraft/world/level/Level$ExplosionInteraction;)Lnet/minecraft/world/level/Explosion;"
            ),
            require = 1
    )
    private Explosion symebex$explode(Level level, Entity exploder, double x, double y,
                                       double z, float radius, boolean fire,
                                       Level.ExplosionInteraction interaction) {
        // The victims are reset first, so a client-side explosion or an unmatched one leaves no
        // victims from an earlier call.
        symebex$splashVictims = Set.of();
        if (!(level instanceof ServerLevel)) {
            return level.explode(exploder, x, y, z, radius, fire, interaction);
        }

        // The previous Impact is saved and restored in finally, so a nested explosion keeps its
        // own collector and an exception does not leave this one active; if there was none before,
        // the slot is removed rather than set.
        ProjectileExplosionBuffs.Impact previous = ProjectileExplosionBuffs.ACTIVE.get();
        ProjectileExplosionBuffs.Impact impact = new ProjectileExplosionBuffs.Impact();
        ProjectileExplosionBuffs.ACTIVE.set(impact);
        Explosion explosion;
        try {
            explosion = level.explode(exploder, x, y, z, radius, fire, interaction);
        } finally {
            if (previous == null) {
                ProjectileExplosionBuffs.ACTIVE.remove();
            } else {
                ProjectileExplosionBuffs.ACTIVE.set(previous);
            }
        }
        // Buffs and splash victims apply only when the returned explosion is the one the Impact
        // recorded; otherwise the set stays empty and the stock splash calls below do nothing.
        if (explosion == impact.explosion) {
            symebex$splashVictims = impact.damaged;
            for (LivingEntity victim : impact.damaged) {
                symebex$applyBuffs(victim);
            }
        }
        return explosion;
    }

    @Redirect(
            method = "onHit",
            at = @At(
                    value = "INVOKE",
                    ordinal = 1,
                    target = "Lnet/minecraft/world/entity/LivingEntity;addEffect(Lnet/minecraft/world/effect/MobEffectInstance;)Z"
            ),
            require = 1
    )
    private boolean symebex$applyStockSplash(LivingEntity victim, MobEffectInstance effect) {
        // Only the second addEffect call in onHit (ordinal 1) is filtered; a victim outside the
        // set gets no effect, and the call yields false.
        return symebex$splashVictims.contains(victim) && victim.addEffect(effect);
    }

    @Redirect(
            method = "onHit",
            at = @At(
                    value = "INVOKE",
                    ordinal = 1,
                    target = "Lnet/minecraft/world/entity/LivingEntity;setRemainingFireTicks(I)V"
            ),
            require = 1
    )
    private void symebex$applyStockSplashFire(LivingEntity victim, int ticks) {
        // Same filter for the second setRemainingFireTicks call in onHit: victims the explosion
        // did not damage are not set on fire.
        if (symebex$splashVictims.contains(victim)) {
            victim.setRemainingFireTicks(ticks);
        }
    }

    @Inject(method = "onHit", at = @At("RETURN"), require = 1)
    private void symebex$clearSplashVictims(HitResult result, CallbackInfo ci) {
        // Emptied at every return of onHit, so victims do not carry over to the next hit.
        symebex$splashVictims = Set.of();
    }
}
