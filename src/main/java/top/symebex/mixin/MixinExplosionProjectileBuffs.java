/*
 * Routes damage from an explosion tied to an active projectile impact through
 * ProjectileExplosionBuffs. At the start of explode the current impact is bound to this explosion.
 * Each hurt call inside explode is then redirected, and only the bound explosion's hits on living
 * entities take the buffed path.
 */
package top.symebex.mixin;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.ranged.ProjectileExplosionBuffs;

@Mixin(value = Explosion.class, remap = false)
public abstract class MixinExplosionProjectileBuffs {

    @Inject(method = "explode", at = @At("HEAD"), require = 1)
    private void symebex$bindProjectileExplosion(CallbackInfo ci) {
        ProjectileExplosionBuffs.Impact impact = ProjectileExplosionBuffs.ACTIVE.get();
        // Only the first explosion that starts while the impact is active gets bound. Later
        // explosions fail the identity check below and deal normal damage.
        if (impact != null && impact.explosion == null) impact.explosion = (Explosion) (Object) this;
    }

    @Redirect(
            method = "explode",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
            require = 1)
    private boolean symebex$trackExplosionDamage(
            Entity entity,
            DamageSource source,
            float amount) {
        ProjectileExplosionBuffs.Impact impact = ProjectileExplosionBuffs.ACTIVE.get();
        // Vanilla hurt still runs when no impact is active, when another explosion is bound, or
        // when the target is not a LivingEntity.
        if (impact == null || impact.explosion != (Object) this || !(entity instanceof LivingEntity living)) {
            return entity.hurt(source, amount);
        }
        ProjectileExplosionBuffs.DamageResult result = ProjectileExplosionBuffs.applyDamage(
                living, source, amount);
        // Only entities that actually took damage are recorded. The redirect returns accepted() in
        // place of hurt's own boolean.
        if (result.damaged()) {
            impact.damaged.add(living);
        }
        return result.accepted();
    }
}
