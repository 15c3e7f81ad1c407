/*
 * Each time the nearby NPC list is sent to a player, also sends that player the current wand
 * freeze state, so the client gets both in the same exchange.
 */
package top.symebex.mixin;

import net.minecraft.server.level.ServerPlayer;

import noppes.npcs.packets.server.SPacketRemoteNpcsGet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.wand.network.WandNpcPacket;

/**
 * Adds freeze-state synchronization to the nearby NPC list packet.
 * 发送附近 NPC 列表时顺带同步冻结状态。
 */
@Mixin(value = SPacketRemoteNpcsGet.class, remap = false)
public class MixinRemoteNpcFreezeState {

    /**
     * TAIL runs after the list has gone out. The handler is static because the target method is
     * static.
     */
    @Inject(method = "sendNearbyNpcs", at = @At("TAIL"), require = 1)
    private static void symebex$sendFreezeState(ServerPlayer player, CallbackInfo ci) {
        WandNpcPacket.sendFreezeState(player);
    }
}
