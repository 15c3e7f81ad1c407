/*
 * After each server-side NPC tick, runs the extra tickfix script hook with an UpdateEvent, so
 * enabled NPC scripts get a call every tick.
 */
package top.symebex.mixin;

import noppes.npcs.api.event.NpcEvent;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.script.ExtraScriptHook;

@Mixin(value = EntityNPCInterface.class, remap = false)
public abstract class MixinNpcTickFix {
    @Inject(method = "tick", at = @At("TAIL"))
    private void symebex$tickFix(CallbackInfo ci) {
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        // isRemoved is checked because the tick itself may have removed the NPC.
        if (!npc.isClientSide() && !npc.isRemoved() && npc.script.getEnabled())
            npc.script.runScript(ExtraScriptHook.tickfix(), new NpcEvent.UpdateEvent(npc.wrappedNPC));
    }
}
