/*
 * After the server handles the remote freeze packet, drops every per-NPC wand freeze and resends
 * the freeze state to each online player. Clients are left seeing only the freeze-all state.
 */
package top.symebex.mixin;

import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.server.SPacketRemoteFreeze;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.wand.WandFreezeState;
import top.symebex.wand.network.WandNpcPacket;

/**
 * Clears individual wand freezes when a packet uses freeze-all semantics.
 * 全体冻结覆盖一切：服务端清空个体冻结状态，并向所有玩家同步冻结状态。
 */
@Mixin(value = SPacketRemoteFreeze.class, remap = false)
public abstract class MixinRemoteFreezeAll extends PacketServerBasic {

    @Inject(method = "handle", at = @At("TAIL"), require = 1)
    private void symebex$takeOverIndividualFreezes(CallbackInfo ci) {
        // Clearing has to come before sending, so the state sent to players already has no
        // individual freezes in it.
        WandFreezeState.get(this.player.server).clearIndividual();
        this.player.server.getPlayerList().getPlayers().forEach(WandNpcPacket::sendFreezeState);
    }
}
