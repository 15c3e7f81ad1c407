/*
 * Cancels RoleTransporter.transport at its head when the transporter's own location has a fare
 * with its Enabled flag set. With no location, or with the flag off, the stock teleport goes
 * ahead.
 */
package top.symebex.mixin;

import net.minecraft.server.level.ServerPlayer;

import noppes.npcs.controllers.data.TransportLocation;
import noppes.npcs.roles.RoleTransporter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.transport.TransportFare;

/**
 * Cancels the direct teleport entry when the transporter's location has an enabled fare.
 */
@Mixin(value = RoleTransporter.class, remap = false)
public abstract class MixinTransportFareGuard {

    @Inject(method = "transport", at = @At("HEAD"), cancellable = true)
    private void symebex$requireConfirmedFare(ServerPlayer player, String location, CallbackInfo ci) {
        TransportLocation source = ((RoleTransporter) (Object) this).getLocation();
        // CompoundTag.getBoolean returns false for a missing key, so a fare tag without Enabled
        // does not block the teleport.
        if (source != null && TransportFare.of(source).getBoolean("Enabled"))
            ci.cancel();
    }
}
