/*
 * With the AI optimizer on, makes the nearest-attackable-target goal stop as soon as its mob has
 * no target, so the goal ends and can start again and rescan rather than stay active with nothing
 * to attack.
 */
package top.symebex.mixin;

import net.minecraft.world.entity.Mob;

import noppes.npcs.ai.target.NpcNearestAttackableTargetGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.ai.NpcAiOptimizerAccess;

@Mixin(value = NpcNearestAttackableTargetGoal.class, remap = false)
public abstract class MixinNpcNearestTargetStuck {
    @Inject(method = "canContinueToUse", at = @At("HEAD"), cancellable = true, remap = false)
    private void symebex$forceRescanIfNoTarget(CallbackInfoReturnable<Boolean> cir) {
        if (!NpcAiOptimizerAccess.enabled())
            return;
        // The mob is reached through TargetGoalAccessor; if the goal is not one, the normal check
        // runs.
        if (this instanceof TargetGoalAccessor accessor) {
            Mob mob = accessor.symebex$getMob();
            if (mob != null && mob.getTarget() == null)
                cir.setReturnValue(false);
        }
    }
}
