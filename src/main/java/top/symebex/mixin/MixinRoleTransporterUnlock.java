package top.symebex.mixin;

import net.minecraft.world.entity.player.Player;

import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.TransportLocation;
import noppes.npcs.roles.RoleTransporter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Saves the player's data on the server right after RoleTransporter.unlock
 * has run.
 */
@Mixin(value = RoleTransporter.class, remap = false)
public class MixinRoleTransporterUnlock {

    @Inject(method = "unlock", at = @At("TAIL"), remap = false)
    private void symebex$saveAfterUnlock(Player player, TransportLocation loc, CallbackInfo ci) {
        // Skipped for a null player and on the client side; only the server saves.
        if (player == null || player.level().isClientSide) return;
        try {
            // Saved right after the unlock instead of waiting for a later save.
            PlayerData.get(player).save(false);
        } catch (Exception e) {
            // Swallow persistence failures; the unlock itself is already done.
        }
    }
}
