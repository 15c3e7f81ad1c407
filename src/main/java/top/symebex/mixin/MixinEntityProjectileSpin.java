/*
 * Gives each projectile three synced spin factors, one per axis, copied from its ranged stats when
 * they are applied and carried to clients by entity data. On the client, after each tick of a
 * rotating non-arrow projectile with any nonzero factor, RangedSpinStore.advanceAngles receives
 * each factor scaled by the projectile's speed. symebex$hasCustomSpin reports whether any factor
 * is nonzero.
 */
package top.symebex.mixin;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;

import noppes.npcs.entity.EntityProjectile;
import noppes.npcs.entity.data.DataRanged;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.ranged.ProjectileSpinAccess;
import top.symebex.ranged.RangedSpinStore;

@Mixin(value = EntityProjectile.class, remap = false)
public class MixinEntityProjectileSpin implements ProjectileSpinAccess {

    /**
     * The three ids are registered once against EntityProjectile, and each is given its zero
     * default in defineSynchedData below, which every get and set here depends on.
     */
    @Unique
    private static final EntityDataAccessor<Float> symebex$spinX =
            SynchedEntityData.defineId(EntityProjectile.class, EntityDataSerializers.FLOAT);

    @Unique
    private static final EntityDataAccessor<Float> symebex$spinY =
            SynchedEntityData.defineId(EntityProjectile.class, EntityDataSerializers.FLOAT);

    @Unique
    private static final EntityDataAccessor<Float> symebex$spinZ =
            SynchedEntityData.defineId(EntityProjectile.class, EntityDataSerializers.FLOAT);

    @Override
    public boolean symebex$hasCustomSpin() {
        SynchedEntityData data =
                ((EntityProjectile) (Object) this).getEntityData();
        // The comparison is exact, so any nonzero factor, however small or negative, counts as
        // custom spin.
        return data.get(symebex$spinX) != 0.0F
                || data.get(symebex$spinY) != 0.0F
                || data.get(symebex$spinZ) != 0.0F;
    }

    @Inject(method = "defineSynchedData", at = @At("RETURN"), require = 1, remap = false)
    private void symebex$defineSpinFactors(
            SynchedEntityData.Builder builder, CallbackInfo ci) {
        // A zero default means no extra spin until stats set the factors.
        builder.define(symebex$spinX, 0.0F);
        builder.define(symebex$spinY, 0.0F);
        builder.define(symebex$spinZ, 0.0F);
    }

    @Inject(method = "getStatProperties", at = @At("RETURN"), require = 1, remap = false)
    private void symebex$snapshotSpinFactors(DataRanged stats, CallbackInfo ci) {
        // Null stats leave the current factors unchanged.
        if (stats == null) {
            return;
        }
        EntityProjectile projectile = (EntityProjectile) (Object) this;
        float x = RangedSpinStore.get(stats, RangedSpinStore.AXIS_X);
        float y = RangedSpinStore.get(stats, RangedSpinStore.AXIS_Y);
        float z = RangedSpinStore.get(stats, RangedSpinStore.AXIS_Z);
        SynchedEntityData data = projectile.getEntityData();
        // Values stored in synced entity data travel to tracking clients when set on the server.
        data.set(symebex$spinX, x);
        data.set(symebex$spinY, y);
        data.set(symebex$spinZ, z);
    }

    @Inject(method = "tick", at = @At("TAIL"), require = 1, remap = false)
    private void symebex$advanceContinuousSpin(CallbackInfo ci) {
        EntityProjectile self = (EntityProjectile) (Object) this;
        SynchedEntityData data = self.getEntityData();
        float x = data.get(symebex$spinX);
        float y = data.get(symebex$spinY);
        float z = data.get(symebex$spinZ);
        // Only client-side, non-arrow, rotating projectiles advance; the factors read above are
        // used after this check.
        if (!(self.level().isClientSide && !self.isArrow() && self.isRotating())) {
            return;
        }
        // With every factor zero the projectile keeps its stock rotation.
        if (x == 0.0F && y == 0.0F && z == 0.0F) {
            return;
        }

        float step = self.getSpeed();
        // Each axis step is its factor times the speed, so a factor of 2.0 at speed 1.5 passes 3.0
        // for that axis.
        RangedSpinStore.advanceAngles(self, x * step, y * step, z * step);
    }
}
