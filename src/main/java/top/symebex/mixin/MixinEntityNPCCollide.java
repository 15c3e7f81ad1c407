package top.symebex.mixin;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataScript;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.perf.CollideEventGate;

/**
 * Skips onCollide when nothing can receive the event: always on the client, and on the server
 * unless the NPC's script is enabled or {@link CollideEventGate} reports a possible API listener.
 */
@Mixin(value = EntityNPCInterface.class, remap = false)
public abstract class MixinEntityNPCCollide {

    @Shadow(remap = false) @Final
    public DataScript script;

    /**
     * Cancelling at HEAD skips the whole upstream onCollide, not just the event it fires.
     */
    @Inject(method = "onCollide", at = @At("HEAD"), cancellable = true, remap = false)
    private void cnpcyouhua$skipWhenNoConsumer(CallbackInfo ci) {
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        if (npc.m_9236_().f_46443_) { ci.cancel(); return; }
        DataScript s = script;
        // A null script counts as disabled. After that, only a possible API listener keeps the
        // call.
        if (s != null && s.getEnabled()) return;
        if (CollideEventGate.apiMayListen()) return;
        ci.cancel();
    }
}
