/*
 * Takes over movement for an NPC in its final approach home, steering it straight at the target
 * with a speed factor scaled to the remaining gap. The hook runs before each MoveControl tick. It
 * does nothing unless ReturnHomeState reports a final-approach target for the NPC.
 */
package top.symebex.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.ai.ReturnHomeState;

/**
 * Uses forward-only precise movement only when the final approach enabled it.
 * 仅在最终入位阶段使用只前进、有外部限速的移动，避免改变普通寻路方式。
 */
@Mixin(value = MoveControl.class, remap = false)
public abstract class MixinReturnHomeMoveControl {

    @Shadow
    @Final
    protected Mob mob;

    @Shadow
    public abstract void setWantedPosition(double x, double y, double z, double speedModifier);

    @Inject(method = "tick", at = @At("HEAD"), require = 1)
    private void symebex$walkFinalGap(CallbackInfo ci) {
        if (!(this.mob instanceof EntityNPCInterface npc)) return;
        Vec3 target = ReturnHomeState.finalApproach(npc);
        if (target == null) return;
        // Clears sideways input so the NPC moves only forward toward the target.
        npc.setXxa(0);
        if (ReturnHomeState.arrived(npc, target)) {
            // On arrival, wanting its own position at speed 0 and zeroing horizontal velocity
            // halts the NPC. Vertical motion, such as falling, is kept.
            setWantedPosition(npc.getX(), npc.getY(), npc.getZ(), 0);
            npc.setDeltaMovement(0, npc.getDeltaMovement().y, 0);
            return;
        }
        double distance = Math.hypot(target.x - npc.getX(), target.z - npc.getZ());
        double speed = npc.getAttributeValue(Attributes.MOVEMENT_SPEED);
        // Speed factor = gap × 0.6 / (speed attribute × max(1, getSpeed())), capped at 1. Example
        // with attribute 0.25 and getSpeed 1: a gap of 0.5 gives 0.3/0.25 = 1.2, capped to 1, and
        // a gap of 0.2 gives 0.48. A non-positive attribute gives 0.
        double forwardMode = speed > 0 ? Math.min(1, distance * 0.6
                / (speed * Math.max(1, npc.getSpeed()))) : 0;
        setWantedPosition(target.x, target.y, target.z, forwardMode);
    }
}
