// Stand-in for Minecraft's Projectile: only what this project uses.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity implements TraceableEntity {
    private UUID ownerUUID;
    private Entity cachedOwner;
    private boolean leftOwner;
    private boolean hasBeenShot;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        if (owner != null) {
            ownerUUID = owner.getUUID();
            cachedOwner = owner;
        }
    }

    @Override
    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerUUID != null && level() instanceof ServerLevel server) {
            cachedOwner = server.getEntity(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    public boolean ownedBy(Entity entity) {
        return entity.getUUID().equals(ownerUUID);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        if (leftOwner) tag.putBoolean("LeftOwner", true);
        tag.putBoolean("HasBeenShot", hasBeenShot);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            ownerUUID = tag.getUUID("Owner");
            cachedOwner = null;
        }
        leftOwner = tag.getBoolean("LeftOwner");
        hasBeenShot = tag.getBoolean("HasBeenShot");
    }

    @Override
    public void tick() {
        // Only the flag is set; the game also emits a projectile-shoot game event the first time
        // this runs.
        if (!hasBeenShot) hasBeenShot = true;
        if (!leftOwner) leftOwner = checkLeftOwner();
        super.tick();
    }

    private boolean checkLeftOwner() {
        Entity owner = getOwner();
        return owner == null || !owner.getBoundingBox().intersects(getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0));
    }

    public Vec3 getMovementToShoot(double x, double y, double z, float velocity, float inaccuracy) {
        return new Vec3(x, y, z).normalize()
                .add(random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy)
                .scale(velocity);
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = getMovementToShoot(x, y, z, velocity, inaccuracy);
        setDeltaMovement(motion);
        hasImpulse = true;
        double horizontal = motion.horizontalDistance();
        setYRot((float) (Math.atan2(motion.x, motion.z) * 180.0F / (float) Math.PI));
        setXRot((float) (Math.atan2(motion.y, horizontal) * 180.0F / (float) Math.PI));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float r = (float) Math.PI / 180F;
        float x = (float) (-Math.sin(yRot * r) * Math.cos(xRot * r));
        float y = (float) -Math.sin((xRot + roll) * r);
        float z = (float) (Math.cos(yRot * r) * Math.cos(xRot * r));
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(shooterMotion.x, shooter.onGround() ? 0.0 : shooterMotion.y, shooterMotion.z));
    }

    protected void onHit(HitResult result) {
        HitResult.Type type = result.getType();
        if (type == HitResult.Type.ENTITY) onHitEntity((EntityHitResult) result);
        else if (type == HitResult.Type.BLOCK) onHitBlock((BlockHitResult) result);
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    /**
     * This is empty here; the game lets the struck block state react to the projectile.
     */
    protected void onHitBlock(BlockHitResult result) {
    }

    protected boolean canHitEntity(Entity target) {
        if (!target.canBeHitByProjectile()) return false;
        Entity owner = getOwner();
        return owner == null || leftOwner || !owner.isPassengerOfSameVehicle(target);
    }

    public boolean mayInteract(Level level, net.minecraft.core.BlockPos pos) {
        // This stub always answers true; the game asks the owning player, and for a non-player
        // owner it checks the mob-griefing rule.
        return true;
    }
}
