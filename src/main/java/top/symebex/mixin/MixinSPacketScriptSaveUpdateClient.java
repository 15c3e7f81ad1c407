package top.symebex.mixin;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.server.SPacketScriptSave;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After SPacketScriptSave.handle has run for script type 0, mark the NPC with
 * npc.updateClient = true so it gets updated on the clients.
 */
@Mixin(value = SPacketScriptSave.class, remap = false)
public abstract class MixinSPacketScriptSaveUpdateClient {

    @Shadow(remap = false)
    private int type;

    /**
     * RETURN runs only when handle completes normally, so the flag isn't set after handle throws.
     */
    @Inject(method = "handle", at = @At("RETURN"), remap = false)
    private void symebex$markUpdateClient(CallbackInfo ci) {
        if (this.type != 0) return;
        PacketServerBasic self = (PacketServerBasic) (Object) this;
        EntityNPCInterface npc = self.npc;
        // A packet without an NPC has nothing to mark.
        if (npc != null) npc.updateClient = true;
    }
}
