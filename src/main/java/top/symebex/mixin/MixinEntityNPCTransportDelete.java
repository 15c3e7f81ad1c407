/*
 * When an NPC with a transporter role is deleted on the server, removes its transport location
 * from the controller, but only if the location's recorded owner matches the NPC's UUID.
 */
package top.symebex.mixin;

import noppes.npcs.controllers.TransportController;
import noppes.npcs.controllers.data.TransportLocation;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.RoleTransporter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.transport.TransportOwnership;

@Mixin(value = EntityNPCInterface.class, remap = false)
public abstract class MixinEntityNPCTransportDelete {

    /**
     * On the server, removes the transport location owned by this NPC when the
     * NPC is deleted.
     */
    @Inject(method = "delete", at = @At("HEAD"), require = 1)
    private void symebex$deleteOwnedTransport(CallbackInfo ci) {
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        // Client-side NPCs and any role other than RoleTransporter are ignored.
        if (npc.isClientSide() || !(npc.role instanceof RoleTransporter transporter)) {
            return;
        }
        TransportLocation location = transporter.getLocation();
        // A location with no match between its recorded owner and this NPC is left in the
        // controller.
        if (location != null
                && TransportOwnership.owns(
                        TransportOwnership.owner(location),
                        npc.getUUID())) {
            TransportController.getInstance().removeLocation(location.id);
        }
    }
}
