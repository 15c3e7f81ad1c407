/*
 * Skips the NPC's look task for a tick while it has a return-home target and standing type 1,
 * unless the look is forced. Cancelling at HEAD skips the whole original tick for that step.
 */
package top.symebex.mixin;

import noppes.npcs.ai.EntityAILook;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.ai.ReturnHomeState;

/**
 * Defers the NPC's idle standing rotation while it returns home.
 * 归位期间延后 NPC 的站立朝向逻辑，玩家靠近时也不覆盖回家朝向。
 */
@Mixin(value = EntityAILook.class, remap = false)
public class MixinReturnHomeNpcLook {

    @Shadow
    @Final
    private EntityNPCInterface npc;

    @Shadow
    private boolean forced;

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$deferStandingRotation(CallbackInfo ci) {
        // Forced looks always run, and NPCs with any other standing type are unaffected. Rotation
        // resumes once ReturnHomeState no longer reports a target.
        if (!this.forced && this.npc.ais.getStandingType() == 1
                && ReturnHomeState.target(this.npc) != null) ci.cancel();
    }
}
