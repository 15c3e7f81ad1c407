/*
 * Checks the follower hire limit before a hire purchase runs and cancels the whole purchase when
 * FollowerHireLimit blocks it. The handler is static because followerBuy is static.
 */
package top.symebex.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.server.SPacketFollowerHire;
import noppes.npcs.roles.RoleFollower;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.follower.FollowerHireLimit;

/**
 * Blocks a follower hire before currency is touched once the cap is reached.
 * 达到跟随上限时在动用货币前即阻止招募。
 */
@Mixin(value = SPacketFollowerHire.class, remap = false)
public class MixinSPacketFollowerHire {

    /**
     * At HEAD, cancelling means no part of followerBuy runs, so the sell container and the
     * player's currency are left as they were.
     */
    @Inject(method = "followerBuy", at = @At("HEAD"), cancellable = true)
    private static void symebex$limitHire(RoleFollower role, Container sell, ServerPlayer player,
            EntityNPCInterface npc, CallbackInfo ci) {
        if (FollowerHireLimit.blockIfAtLimit(role, player)) {
            ci.cancel();
        }
    }
}
