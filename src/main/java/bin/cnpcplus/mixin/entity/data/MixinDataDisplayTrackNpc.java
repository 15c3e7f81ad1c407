/*
 * Mixin that runs after DataDisplay.setVisible and hands the owning NPC to the
 * VisibilityController singleton through trackNpc, but only on the server side.
 */
package bin.cnpcplus.mixin.entity.data;

import noppes.npcs.controllers.VisibilityController;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After DataDisplay.setVisible runs on the server, registers the NPC with the
 * VisibilityController so its visibility is tracked.
 */
@Mixin(value = DataDisplay.class, remap = false)
public class MixinDataDisplayTrackNpc
{

    @Shadow(remap = false)
    EntityNPCInterface npc;

    @Inject(method = "setVisible", at = @At("TAIL"), remap = false)
    private void symebex$trackNpc(CallbackInfo ci)
    {
        // The null check covers a display with no owner, and the side check keeps client copies
        // from registering with the controller.
        if (this.npc != null && !this.npc.isClientSide())
            VisibilityController.instance.trackNpc(this.npc);
    }
}
