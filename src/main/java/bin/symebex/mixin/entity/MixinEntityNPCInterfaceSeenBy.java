/*
 * Sets the NPC's updateClient flag each time a server player starts tracking it, after
 * startSeenByPlayer has finished its own work, so a newly tracking player prompts a fresh client
 * update.
 */
package bin.symebex.mixin.entity;

import net.minecraft.server.level.ServerPlayer;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EntityNPCInterface.class, remap = false)
public class MixinEntityNPCInterfaceSeenBy {

    @Inject(method = "startSeenByPlayer", at = @At("TAIL"), remap = false)
    private void symebex$forceResync(ServerPlayer player, CallbackInfo ci) {
        EntityNPCInterface self = (EntityNPCInterface) (Object) this;
        // Only the server-side copy of the entity is flagged; a client-side level leaves the flag
        // untouched.
        if (!self.level().isClientSide) {
            self.updateClient = true;
        }
    }
}
