/*
 * Adds a 100 by 20 button with id 103 to the global NPC main menu, placed 285 pixels right of
 * guiLeft. Pressing it sends PacketOpenAnvilGui to the server and cancels the host's button
 * handling; other ids reach the host.
 */
package top.symebex.mixin;

import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.client.gui.mainmenu.GuiNPCGlobalMainMenu;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.anvil.network.PacketOpenAnvilGui;

@Mixin(value = GuiNPCGlobalMainMenu.class, remap = false)
public class MixinGuiNPCGlobalMainMenuAnvil {

    /**
     * Must differ from the host's own ids and from 102 and 104, because the smithing and drop
     * mixins also handle buttonEvent on this screen by id.
     */
    private static final int BTN_ANVIL = 103;

    @Inject(method = "init", at = @At("TAIL"), remap = false)
    private void symebex$addAnvilButton(CallbackInfo ci) {
        GuiNPCGlobalMainMenu self = (GuiNPCGlobalMainMenu) (Object) this;
        int x = self.guiLeft + 285;
        // 142 places this button 22 pixels below the drop button (120) and 22 above the smithing
        // button (164), leaving a 2 pixel gap between the 20 pixel rows.
        int y = self.guiTop + 10 + 132;
        self.addButton(new GuiButtonNop(self, BTN_ANVIL, x, y, 100, 20, "symebex.anvil.open"));
    }

    @Inject(method = "buttonEvent", at = @At("HEAD"), remap = false, cancellable = true)
    private void symebex$handleAnvilButton(GuiButtonNop button, CallbackInfo ci) {
        if (button.id == BTN_ANVIL) {
            PacketDistributor.sendToServer(new PacketOpenAnvilGui(-1));
            // Cancelling stops the host from also acting on this id.
            ci.cancel();
        }
    }
}
