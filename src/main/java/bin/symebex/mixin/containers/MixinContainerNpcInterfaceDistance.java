/*
 * Replaces ContainerNpcInterface.stillValid completely: both branches of the HEAD injection set a
 * return value, so the original body never runs. A menu stays valid while its player is not
 * removed and stands within a horizontal circle around the opening position.
 */
package bin.symebex.mixin.containers;

import net.minecraft.world.entity.player.Player;

import noppes.npcs.containers.ContainerNpcInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ContainerNpcInterface.class, remap = false)
public class MixinContainerNpcInterfaceDistance {

    /**
     * Shadowed opening coordinates; no Y value is read, so height difference never invalidates the
     * menu.
     */
    @Shadow(remap = false)
    private int posX;
    @Shadow(remap = false)
    private int posZ;

    @Inject(method = "stillValid", at = @At("HEAD"), cancellable = true, remap = false)
    private void symebex$distanceTolerance(Player player, CallbackInfoReturnable<Boolean> cir) {
        // A removed player closes the menu whatever the distance.
        if (player.isRemoved()) {
            cir.setReturnValue(false);
            return;
        }
        // Valid while within 8 blocks horizontally of the opening position
        double dx = player.getX() - posX;
        double dz = player.getZ() - posZ;
        // Squared distances are compared with 64, avoiding a square root; offsets of 6 and 5 give
        // 61 and stay valid, while 6 and 6 give 72 and fail.
        cir.setReturnValue(dx * dx + dz * dz <= 64.0);
    }
}
