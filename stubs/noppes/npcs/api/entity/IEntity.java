// Stand-in for the NPC mod's IEntity: only what this project uses.
package noppes.npcs.api.entity;

import net.minecraft.world.entity.Entity;
import noppes.npcs.api.IPos;
import noppes.npcs.api.IWorld;

public interface IEntity<T extends Entity> {
    T getMCEntity();

    double getX();

    void setX(double x);

    double getY();

    void setY(double y);

    double getZ();

    void setZ(double z);

    double getMotionX();

    void setMotionX(double motion);

    double getMotionY();

    void setMotionY(double motion);

    double getMotionZ();

    void setMotionZ(double motion);

    float getPitch();

    void setPitch(float pitch);

    float getRotation();

    void setRotation(float rotation);

    void setPosition(double x, double y, double z);

    IPos getPos();

    IWorld getWorld();

    String getUUID();

    String getName();

    int getType();

    boolean typeOf(int type);

    boolean isAlive();

    void knockback(int power, float direction);

    void setBurning(int seconds);

    boolean isBurning();

    void extinguish();

    void damage(float amount, IEntity<?> source);

    void despawn();

    void kill();
}
