/*
 * Adds a 100 by 20 button with id 102 to the global NPC main menu, 285 pixels right of guiLeft.
 * Pressing it sends PacketOpenSmithingGui through SmithingPacketHandler.CHANNEL to the server and
 * cancels the host's button handling; other ids pass on to the host.
 */
package top.symebex.mixin;

import noppes.npcs.client.gui.mainmenu.GuiNPCGlobalMainMenu;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.smithing.network.PacketOpenSmithingGui;
import top.symebex.smithing.network.SmithingPacketHandler;

@Mixin(value = GuiNPCGlobalMainMenu.class, remap = false)
public class MixinGuiNPCGlobalMainMenuSmithing {

    /**
     * Must differ from the host's ids and from 103 and 104, because the anvil and drop mixins
     * check buttonEvent ids on this same screen.
     */
    private static final int BTN_SMITHING = 102;

    @Inject(method = "init", at = @At("TAIL"), remap = false)
    private void symebex$addSmithingButton(CallbackInfo ci) {
        GuiNPCGlobalMainMenu self = (GuiNPCGlobalMainMenu) (Object) this;
        int x = self.guiLeft + 285;
        // At 164, this is the lowest of the three added buttons, 22 pixels below the anvil button
        // at 142.
        int y = self.guiTop + 10 + 154;
        self.addButton(new GuiButtonNop(self, BTN_SMITHING, x, y, 100, 20, "symebex.smithing.open"));
    }

    @Inject(method = "buttonEvent", at = @At("HEAD"), remap = false, cancellable = true)
    private void symebex$handleSmithingButton(GuiButtonNop button, CallbackInfo ci) {
        if (button.id == BTN_SMITHING) {
            SmithingPacketHandler.CHANNEL.sendToServer(
                    new PacketOpenSmithingGui(-1));
            // Cancelling stops the host from treating this id as one of its own.
            ci.cancel();
        }
    }
}
