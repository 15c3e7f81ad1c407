/*
 * Moves a GuiBasicContainer whose image height is 224 down by 12 pixels during init. The shift
 * happens just before the wrapper's init call, so the wrapper is set up with the shifted top. The
 * container's guiTop and the screen's top position, written through the
 * AbstractContainerScreenAccess accessor, are kept equal.
 */
package top.symebex.mixin;

import noppes.npcs.shared.client.gui.components.GuiBasicContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GuiBasicContainer.class, remap = false)
public class MixinGuiBasicContainerInvTopFix {

    // Shifts the enlarged (224 px high) container down before the wrapper is initialised
    @Inject(method = "init",
            at = @At(value = "INVOKE",
                     target = "Lnoppes/npcs/shared/client/gui/components/GuiWrapper;init(Lnet/minecraft/client/Minecraft;II)V",
                     shift = At.Shift.BEFORE))
    private void symebex$fixTopForEnlargedInv(CallbackInfo ci) {
        GuiBasicContainer<?> self = (GuiBasicContainer<?>) (Object) this;
        AbstractContainerScreenAccess access = (AbstractContainerScreenAccess) this;
        // Only a height of exactly 224 is shifted, and any other height keeps the host's top; for
        // example, a guiTop of 40 becomes 52.
        if (access.symebex$getImageHeight() == 224) {
            self.guiTop += 12;
            // Copies the new guiTop into the screen's own top position so both coordinates agree.
            access.symebex$setTopPos(self.guiTop);
        }
    }
}
