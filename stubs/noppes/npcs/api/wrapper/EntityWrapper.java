// Stand-in for the NPC mod's EntityWrapper: only what this project uses.
package noppes.npcs.api.wrapper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import noppes.npcs.api.IPos;
import noppes.npcs.api.IWorld;
import noppes.npcs.api.NpcAPI;
import noppes.npcs.api.entity.IEntity;

public class EntityWrapper<T extends Entity> implements IEntity<T> {
    protected T entity;

    public EntityWrapper(T entity) {
        this.entity = entity;
    }

    @Override
    public T getMCEntity() {
        return entity;
    }

    @Override
    public double getX() {
        return entity.getX();
    }

    @Override
    public void setX(double x) {
        entity.setPos(x, entity.getY(), entity.getZ());
    }

    @Override
    public double getY() {
        return entity.getY();
    }

    @Override
    public void setY(double y) {
        entity.setPos(entity.getX(), y, entity.getZ());
    }

    @Override
    public double getZ() {
        return entity.getZ();
    }

    @Override
    public void setZ(double z) {
        entity.setPos(entity.getX(), entity.getY(), z);
    }

    @Override
    public double getMotionX() {
        return entity.getDeltaMovement().x;
    }

    @Override
    public void setMotionX(double motion) {
        Vec3 m = entity.getDeltaMovement();
        entity.setDeltaMovement(motion, m.y, m.z);
    }

    @Override
    public double getMotionY() {
        return entity.getDeltaMovement().y;
    }

    @Override
    public void setMotionY(double motion) {
        Vec3 m = entity.getDeltaMovement();
        entity.setDeltaMovement(m.x, motion, m.z);
    }

    @Override
    public double getMotionZ() {
        return entity.getDeltaMovement().z;
    }

    @Override
    public void setMotionZ(double motion) {
        Vec3 m = entity.getDeltaMovement();
        entity.setDeltaMovement(m.x, m.y, motion);
    }

    @Override
    public float getPitch() {
        return entity.getXRot();
    }

    @Override
    public void setPitch(float pitch) {
        entity.setXRot(pitch);
    }

    @Override
    public float getRotation() {
        return entity.getYRot();
    }

    @Override
    public void setRotation(float rotation) {
        entity.setYRot(rotation);
    }

    @Override
    public void setPosition(double x, double y, double z) {
        entity.setPos(x, y, z);
    }

    @Override
    public IPos getPos() {
        return new BlockPosWrapper(entity.blockPosition());
    }

    @Override
    public IWorld getWorld() {
        return entity.level() instanceof ServerLevel level ? NpcAPI.Instance().getIWorld(level) : null;
    }

    @Override
    public String getUUID() {
        return entity.getUUID().toString();
    }

    @Override
    public String getName() {
        return entity.getName().getString();
    }

    // 1 player, 2 npc, 5 other living, 0 anything else.
    @Override
    public int getType() {
        // Monsters and animals also get 5 in this stub. The mod's own wrappers give them their own
        // types (3 and 4).
        if (entity instanceof Player) {
            return 1;
        }
        if (entity instanceof noppes.npcs.entity.EntityNPCInterface) {
            return 2;
        }
        return entity instanceof LivingEntity ? 5 : 0;
    }

    @Override
    public boolean typeOf(int type) {
        // This stub matches only the exact type. In the mod, a living wrapper also answers true
        // for the broader living type.
        return getType() == type;
    }

    @Override
    public boolean isAlive() {
        return entity.isAlive();
    }

    @Override
    public void knockback(int power, float direction) {
        double yaw = direction * Math.PI / 180.0;
        entity.push(-Math.sin(yaw) * power * 0.5, 0.1 + power * 0.04, Math.cos(yaw) * power * 0.5);
    }

    @Override
    public void setBurning(int seconds) {
        entity.igniteForSeconds(seconds);
    }

    @Override
    public boolean isBurning() {
        return entity.isOnFire();
    }

    @Override
    public void extinguish() {
        entity.clearFire();
    }

    @Override
    public void damage(float amount, IEntity<?> source) {
        DamageSource damageSource = source != null && source.getMCEntity() instanceof LivingEntity living
            ? entity.damageSources().mobAttack(living) : entity.damageSources().generic();
        entity.hurt(damageSource, amount);
    }

    @Override
    public void despawn() {
        entity.discard();
    }

    @Override
    public void kill() {
        entity.kill();
    }
}
