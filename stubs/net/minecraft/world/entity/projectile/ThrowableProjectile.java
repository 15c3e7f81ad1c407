// Stand-in for Minecraft's ThrowableProjectile: only what this project uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ(), level);
        setOwner(shooter);
    }

    protected double getDefaultGravity() {
        return 0.03;
    }

    // Moves along the motion; the first entity the path crosses is hit. Blocks are not consulted.
    @Override
    public void tick() {
        super.tick();
        Vec3 motion = getDeltaMovement();
        Vec3 from = position();
        Vec3 to = from.add(motion);
        EntityHitResult hit = null;
        AABB sweep = getBoundingBox().expandTowards(motion).inflate(1.0);
        double best = Double.MAX_VALUE;
        for (Entity entity : level().getEntities(this, sweep, this::canHitEntity)) {
            var point = entity.getBoundingBox().inflate(0.3).clip(from, to);
            if (point.isPresent() && from.distanceToSqr(point.get()) < best) {
                best = from.distanceToSqr(point.get());
                hit = new EntityHitResult(entity, point.get());
            }
        }
        if (hit != null && !isRemoved()) onHit(hit);
        // Only position and motion change here; Minecraft also turns the projectile's rotation to
        // follow its motion each tick.
        setPos(to.x, to.y, to.z);
        double drag = isInWater() ? 0.8 : 0.99;
        setDeltaMovement(getDeltaMovement().scale(drag));
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0.0, -getDefaultGravity(), 0.0));
    }
}
