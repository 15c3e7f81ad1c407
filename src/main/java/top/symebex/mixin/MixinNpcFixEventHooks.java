/*
 * Throttles the per-tick NPC event hook while the AI optimizer is on: onNPCTick is skipped for
 * NPCs with scripts disabled unless updates are configured to continue for them, and for longer
 * intervals runs only on ticks that shouldRun allows.
 */
package top.symebex.mixin;

import noppes.npcs.EventHooks;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.ai.NpcAiOptimizerAccess;

@Mixin(value = EventHooks.class, remap = false)
public abstract class MixinNpcFixEventHooks {
    @Inject(method = "onNPCTick", at = @At("HEAD"), cancellable = true, remap = false)
    private static void symebex$throttleNpcUpdate(EntityNPCInterface npc, CallbackInfo ci) {
        if (!NpcAiOptimizerAccess.enabled() || npc == null)
            return;
        if (!NpcAiOptimizerAccess.updateWhenScriptsDisabled() && !NpcAiOptimizerAccess.scriptsEnabled(npc)) {
            ci.cancel();
            return;
        }
        int interval = NpcAiOptimizerAccess.updateInterval();
        // Intervals of 10 or below never throttle; with an interval of 20, shouldRun decides on
        // each tick.
        if (interval > 10 && !NpcAiOptimizerAccess.shouldRun(npc, interval))
            ci.cancel();
    }
}
