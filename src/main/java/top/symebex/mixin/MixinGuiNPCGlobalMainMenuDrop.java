/*
 * Adds a 100 by 20 button with id 104 to the global NPC main menu, 285 pixels right of guiLeft.
 * Pressing it sends PacketOpenDropGui through DropPacketHandler.CHANNEL to the server and cancels
 * the host's button handling; other ids reach the host.
 */
package top.symebex.mixin;

import noppes.npcs.client.gui.mainmenu.GuiNPCGlobalMainMenu;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.drop.network.DropPacketHandler;
import top.symebex.drop.network.PacketOpenDropGui;

@Mixin(value = GuiNPCGlobalMainMenu.class, remap = false)
public class MixinGuiNPCGlobalMainMenuDrop {

    /**
     * Must differ from the host's ids and from 102 and 103, since the anvil and smithing mixins
     * also match buttonEvent on this screen by id.
     */
    private static final int BTN_DROP = 104;

    @Inject(method = "init", at = @At("TAIL"), remap = false)
    private void symebex$addDropButton(CallbackInfo ci) {
        GuiNPCGlobalMainMenu self = (GuiNPCGlobalMainMenu) (Object) this;
        int x = self.guiLeft + 285;
        // At 120, this is the top one of the three added buttons, each of which is 22 pixels
        // apart.
        int y = self.guiTop + 10 + 110;
        self.addButton(new GuiButtonNop(self, BTN_DROP, x, y, 100, 20, "symebex.drop.open"));
    }

    @Inject(method = "buttonEvent", at = @At("HEAD"), remap = false, cancellable = true)
    private void symebex$handleDropButton(GuiButtonNop button, CallbackInfo ci) {
        if (button.id == BTN_DROP) {
            DropPacketHandler.CHANNEL.sendToServer(
                    new PacketOpenDropGui(-1));
            // Cancelling keeps the host from handling the same id.
            ci.cancel();
        }
    }
}
