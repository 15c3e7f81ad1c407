// Stand-in for the NPC mod's EntityUtil: only what this project uses.
package noppes.npcs.client;

import net.minecraft.world.entity.LivingEntity;

public class EntityUtil {
    // Puts the model entity of an NPC in the NPC's place and pose, so it renders like the NPC.
    public static void Copy(LivingEntity copied, LivingEntity entity) {
        entity.setPos(copied.getX(), copied.getY(), copied.getZ());
        entity.xo = copied.xo;
        entity.yo = copied.yo;
        entity.zo = copied.zo;
        entity.setYRot(copied.getYRot());
        entity.setXRot(copied.getXRot());
        entity.yRotO = copied.yRotO;
        entity.xRotO = copied.xRotO;
        entity.yBodyRot = copied.yBodyRot;
        entity.yBodyRotO = copied.yBodyRotO;
        entity.yHeadRot = copied.yHeadRot;
        entity.yHeadRotO = copied.yHeadRotO;
        entity.tickCount = copied.tickCount;
        entity.hurtTime = copied.hurtTime;
        entity.deathTime = copied.deathTime;
        entity.setOnGround(copied.onGround());
        entity.setPose(copied.getPose());
        entity.setShiftKeyDown(copied.isShiftKeyDown());
    }
}
