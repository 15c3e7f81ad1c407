/*
 * Halves the opacity that a CustomNPCs render layer reports when the NPC's display visibility
 * value is 2.
 */
package top.symebex.mixin;

import noppes.npcs.client.layer.LayerInterface;
import noppes.npcs.entity.EntityCustomNpc;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LayerInterface.class, remap = false)
public abstract class MixinLayerInterfaceNpcAlpha {

    @Shadow protected EntityCustomNpc npc;

    @Inject(method = "alpha", at = @At("RETURN"), cancellable = true, require = 1)
    private void symebex$layerAlpha(CallbackInfoReturnable<Float> cir) {
        // Example: a returned alpha of 0.8 becomes 0.4; a null npc or any other visibility value
        // leaves the result unchanged.
        if (this.npc != null && this.npc.display.getVisible() == 2) {
            cir.setReturnValue(cir.getReturnValue() * 0.5F);
        }
    }
}
