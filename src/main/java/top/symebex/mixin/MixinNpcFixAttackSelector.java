/*
 * Adds checks in front of the NPC attack selector's isEntityApplicable. Candidates are rejected
 * while the NPC is disengaging or when they lie outside its pursuit limit, and, with the AI
 * optimizer on, when they are farther than the configured maximum aggro range.
 */
package top.symebex.mixin;

import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.ai.selector.NPCAttackSelector;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.ai.NpcAiOptimizerAccess;
import top.symebex.ai.NpcControlAccess;
import top.symebex.ai.PursuitLimit;

@Mixin(value = NPCAttackSelector.class, remap = false)
public abstract class MixinNpcFixAttackSelector {
    @Shadow(remap = false)
    private EntityNPCInterface npc;

    @Inject(method = "isEntityApplicable", at = @At("HEAD"), cancellable = true, remap = false)
    private void symebex$cheapReject(LivingEntity entity, CallbackInfoReturnable<Boolean> cir) {
        // This check runs whether or not the optimizer is enabled.
        if (entity != null && (((NpcControlAccess) npc).symebex$isDisengaging() || PursuitLimit.outside(npc, entity))) {
            cir.setReturnValue(false);
            return;
        }
        if (!NpcAiOptimizerAccess.enabled() || npc == null || entity == null || entity == npc || !entity.isAlive())
            return;

        int maxRange = NpcAiOptimizerAccess.maxAggroRange();
        // A maxRange of zero or less turns the distance cut off; otherwise an out-of-range
        // candidate returns false and the rest fall through to the normal check.
        if (maxRange > 0 && !npc.isInRange(entity, maxRange))
            cir.setReturnValue(false);
    }
}
