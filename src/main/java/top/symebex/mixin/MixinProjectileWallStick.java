/*
 * Makes whether a projectile sticks in a wall follow the synced Sticks flag, including for arrows.
 * For arrows, sticksToWalls returns that flag. The first isArrow check in tick always sees false.
 * Two isArrow checks in onHit ask sticksToWalls on block hits. After onHit sets inGround, an arrow
 * is pulled back just short of the hit point and stopped. The redirects pick isArrow calls by
 * their ordinal position in tick and onHit, so they must keep matching the target code's call
 * order.
 */
package top.symebex.mixin;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import noppes.npcs.entity.EntityProjectile;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes projectile AI use one consistent wall-stick rule.
 * 统一投射物卡墙设置。
 */
@Mixin(value = EntityProjectile.class, remap = false)
public abstract class MixinProjectileWallStick {

    /**
     * Synced data key holding the stick setting; sticksToWalls reads it through the entity's data.
     */
    @Shadow
    @Final
    private static EntityDataAccessor<Boolean> Sticks;

    @Inject(method = "sticksToWalls", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$arrowWallSetting(CallbackInfoReturnable<Boolean> cir) {
        EntityProjectile self = (EntityProjectile) (Object) this;
        // Non-arrows fall through to the original method body. For arrows, setting the return
        // value cancels it and returns the synced flag.
        if (self.isArrow()) {
            cir.setReturnValue(self.getEntityData().get(Sticks));
        }
    }

    @Redirect(method = "tick", at = @At(value = "INVOKE",
                    target = "Lnoppes/npcs/entity/EntityProjectile;isArrow()Z", ordinal = 0), require = 1)
    private boolean symebex$groundUsesSetting(EntityProjectile self) {
        // The first isArrow call in tick always gets false, so that branch runs as it would for a
        // non-arrow, whatever the projectile type.
        return false;
    }

    @Redirect(method = "onHit", at = @At(value = "INVOKE",
                    target = "Lnoppes/npcs/entity/EntityProjectile;isArrow()Z", ordinal = 3), require = 1)
    private boolean symebex$blockImpactUsesSetting(EntityProjectile self, HitResult hit) {
        // On a block hit this check becomes whether the projectile sticks. On any other hit an
        // arrow still passes, as does a non-arrow that sticks.
        return hit.getType() == HitResult.Type.BLOCK ? self.sticksToWalls()
                : self.isArrow() || self.sticksToWalls();
    }

    @Redirect(method = "onHit", at = @At(value = "INVOKE",
                    target = "Lnoppes/npcs/entity/EntityProjectile;isArrow()Z", ordinal = 4), require = 1)
    private boolean symebex$discardUnstuckArrow(EntityProjectile self, HitResult hit) {
        // Applies the same rule to the fifth isArrow call in onHit, so both checks agree on block
        // hits.
        return hit.getType() == HitResult.Type.BLOCK ? self.sticksToWalls()
                : self.isArrow() || self.sticksToWalls();
    }

    @Inject(method = "onHit", at = @At(value = "FIELD",
                    target = "Lnoppes/npcs/entity/EntityProjectile;inGround:Z",
                    opcode = Opcodes.PUTFIELD, shift = At.Shift.AFTER), require = 1)
    private void symebex$stopAtSurface(HitResult hit, CallbackInfo ci) {
        EntityProjectile self = (EntityProjectile) (Object) this;
        // Only arrows are repositioned; other projectiles keep the position onHit left them in.
        if (self.isArrow()) {
            Vec3 target = hit.getLocation();
            // Steps back 0.05 blocks from the hit point toward the current position. For example,
            // position (0,0,0) and hit (1,0,0) give direction (1,0,0) and a new position of
            // (0.95,0,0).
            self.setPos(target.subtract(target.subtract(self.position()).normalize().scale(0.05)));
            // Zeroing velocity keeps the arrow at that point instead of drifting into the block.
            self.setDeltaMovement(Vec3.ZERO);
        }
    }
}
