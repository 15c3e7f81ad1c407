/*
 * Takes over cross-dimension player teleports in the packet handler, so the player lands exactly
 * at the requested x, y, z in the target level. Moves within one dimension, and dimensions the
 * server cannot resolve, fall through to the host method unchanged.
 */
package top.symebex.mixin;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

import noppes.npcs.packets.server.SPacketDimensionTeleport;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SPacketDimensionTeleport.class, remap = false)
public abstract class MixinDimensionTeleportPosition {
    @Inject(method = "teleportPlayer", at = @At("HEAD"), require = 1, cancellable = true)
    private static void symebex$keepDestination(ServerPlayer player, double x, double y, double z,
                                                 ResourceKey<Level> dimension, CallbackInfo ci) {
        // Returning without cancelling leaves same-dimension moves to the host code.
        if (player.level().dimension() == dimension) return;
        ServerLevel level = player.getServer().getLevel(dimension);
        // An unknown dimension also falls back to the host method instead of being cancelled.
        if (level == null) return;
        // Velocity is zeroed and the player's current yaw and pitch are kept. DO_NOTHING means no
        // action runs after the transition.
        player.changeDimension(new DimensionTransition(level, new Vec3(x, y, z), Vec3.ZERO,
                player.getYRot(), player.getXRot(), DimensionTransition.DO_NOTHING));
        ci.cancel();
    }
}
