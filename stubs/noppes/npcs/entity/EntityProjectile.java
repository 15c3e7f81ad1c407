// Stand-in for the NPC mod's EntityProjectile: only what this project uses.
package noppes.npcs.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import noppes.npcs.entity.data.DataMelee;
import noppes.npcs.entity.data.DataRanged;

// A thrown npc projectile: arrow or item look, with the damage and effects of the shooter's ranged data.
public class EntityProjectile extends Projectile {
    private static final EntityDataAccessor<Boolean> Gravity =
            SynchedEntityData.defineId(EntityProjectile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> Arrow =
            SynchedEntityData.defineId(EntityProjectile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> Is3d =
            SynchedEntityData.defineId(EntityProjectile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> Glows =
            SynchedEntityData.defineId(EntityProjectile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> Rotating =
            SynchedEntityData.defineId(EntityProjectile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> Sticks =
            SynchedEntityData.defineId(EntityProjectile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> Size =
            SynchedEntityData.defineId(EntityProjectile.class, EntityDataSerializers.INT);

    public boolean inGround;
    public int ticksInGround;
    public float damage = 5.0F;
    public int punch;
    public boolean accelerate;
    public int explosiveRadius;
    // Same numbering as DataMelee: 1 fire, 2.. a potion effect.
    public int effect;
    public int duration = 5;
    public int amplify;
    private float speed = 1.0F;

    public EntityProjectile(EntityType<? extends EntityProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(Gravity, true);
        builder.define(Arrow, false);
        builder.define(Is3d, false);
        builder.define(Glows, false);
        builder.define(Rotating, false);
        builder.define(Sticks, false);
        builder.define(Size, 10);
    }

    // Takes over the shooter's ranged settings.
    public void getStatProperties(DataRanged stats) {
        damage = stats.getStrength();
        punch = stats.getKnockback();
        accelerate = stats.getAccelerate();
        explosiveRadius = stats.getExplodeSize();
        effect = stats.getEffectType();
        duration = stats.getEffectTime();
        amplify = stats.getEffectStrength();
        speed = stats.getSpeed() / 10.0F;
        entityData.set(Gravity, stats.getHasGravity());
        entityData.set(Glows, stats.getGlows());
        entityData.set(Is3d, stats.getRender3D());
        entityData.set(Rotating, stats.getSpins());
        entityData.set(Sticks, stats.getSticks());
        entityData.set(Size, stats.getSize());
    }

    public boolean isArrow() {
        return entityData.get(Arrow);
    }

    public void setArrow(boolean arrow) {
        entityData.set(Arrow, arrow);
    }

    public boolean isRotating() {
        return entityData.get(Rotating);
    }

    public boolean is3D() {
        return entityData.get(Is3d);
    }

    public boolean hasGravity() {
        return entityData.get(Gravity);
    }

    public boolean sticksToWalls() {
        return isArrow() || entityData.get(Sticks);
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public void tick() {
        super.tick();
        if (inGround) {
            if (isArrow() || sticksToWalls()) {
                if (++ticksInGround >= 1200) {
                    discard();
                }
                return;
            }
            discard();
            return;
        }
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) {
            onHit(hit);
            if (inGround || isRemoved()) {
                return;
            }
        }
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        if (!accelerate) {
            motion = motion.scale(0.99);
        }
        if (hasGravity()) {
            motion = motion.add(0.0, -0.03, 0.0);
        }
        setDeltaMovement(motion);
    }

    @Override
    protected void onHit(HitResult result) {
        if (level().isClientSide) {
            return;
        }
        if (result.getType() == HitResult.Type.ENTITY) {
            Entity target = ((EntityHitResult) result).getEntity();
            if (target == getOwner()) {
                return;
            }
            float amount = damage;
            if (isArrow()) {
                amount *= (float) Math.max(1.0, getDeltaMovement().length());
            }
            boolean hurt = target.hurt(damageSources().thrown(this, getOwner()), amount);
            if (hurt && target instanceof LivingEntity living) {
                if (punch > 0) {
                    double strength = punch * (isArrow() ? 0.6 : 0.4);
                    Vec3 push = getDeltaMovement().multiply(1.0, 0.0, 1.0).normalize().scale(strength);
                    living.push(push.x, 0.1, push.z);
                }
                if (effect == 1) {
                    living.setRemainingFireTicks(duration * 20);
                } else if (effect != 0 && DataMelee.effectOf(effect) != null) {
                    living.addEffect(new MobEffectInstance(DataMelee.effectOf(effect), duration * 20, amplify));
                }
            }
        }
        if (explosiveRadius > 0) {
            level().explode(this, getX(), getY(), getZ(), explosiveRadius, effect == 1, Level.ExplosionInteraction.NONE);
            if (effect != 0) {
                for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class,
                        getBoundingBox().inflate(explosiveRadius * 2.0))) {
                    if (effect == 1) {
                        victim.setRemainingFireTicks(duration * 20);
                    } else if (DataMelee.effectOf(effect) != null) {
                        victim.addEffect(new MobEffectInstance(DataMelee.effectOf(effect), duration * 20, amplify));
                    }
                }
            }
            discard();
            return;
        }
        playSound(isArrow() ? net.minecraft.sounds.SoundEvents.ARROW_HIT : net.minecraft.sounds.SoundEvents.GENERIC_SMALL_FALL,
                1.0F, 1.2F / (random.nextFloat() * 0.2F + 0.9F));
        if (isArrow() || sticksToWalls()) {
            inGround = true;
            Vec3 at = result.getLocation();
            setPos(at.x, at.y, at.z);
            setDeltaMovement(Vec3.ZERO);
        }
        if (!isArrow() && !sticksToWalls()) {
            discard();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putBoolean("inGround", inGround);
        compound.putInt("ticksInGround", ticksInGround);
        compound.putFloat("damagev2", damage);
        compound.putInt("punch", punch);
        compound.putInt("explosiveRadius", explosiveRadius);
        compound.putInt("effectDuration", duration);
        compound.putInt("effect", effect);
        compound.putInt("effectAmplify", amplify);
        compound.putBoolean("accelerate", accelerate);
        compound.putFloat("speed", speed);
        compound.putBoolean("gravity", hasGravity());
        compound.putBoolean("isArrow", isArrow());
        compound.putBoolean("is3d", is3D());
        compound.putBoolean("glows", entityData.get(Glows));
        compound.putBoolean("rotating", isRotating());
        compound.putBoolean("sticks", entityData.get(Sticks));
        compound.putInt("size", entityData.get(Size));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        inGround = compound.getBoolean("inGround");
        ticksInGround = compound.getInt("ticksInGround");
        damage = compound.getFloat("damagev2");
        punch = compound.getInt("punch");
        explosiveRadius = compound.getInt("explosiveRadius");
        duration = compound.getInt("effectDuration");
        effect = compound.getInt("effect");
        amplify = compound.getInt("effectAmplify");
        accelerate = compound.getBoolean("accelerate");
        speed = compound.contains("speed") ? compound.getFloat("speed") : 1.0F;
        entityData.set(Gravity, compound.getBoolean("gravity"));
        entityData.set(Arrow, compound.getBoolean("isArrow"));
        entityData.set(Is3d, compound.getBoolean("is3d"));
        entityData.set(Glows, compound.getBoolean("glows"));
        entityData.set(Rotating, compound.getBoolean("rotating"));
        entityData.set(Sticks, compound.getBoolean("sticks"));
        entityData.set(Size, compound.getInt("size"));
    }
}
