/*
 * Adds a smithing button to the global NPC main menu. When it is clicked, the menu sends a request
 * to the server to open the smithing screen and skips its own button handling for that click.
 */
package bin.cnpcplus.mixin.smithing;

import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.client.gui.mainmenu.GuiNPCGlobalMainMenu;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.smithing.network.PacketOpenSmithingGui;

@Mixin(value = GuiNPCGlobalMainMenu.class, remap = false)
public class MixinGuiNPCGlobalMainMenuSmithing {
    /**
     * The click hook finds the button only by this id, so it must not clash with the menu's own
     * button ids.
     */
    private static final int BTN_SMITHING = 102;

    @Inject(method = "init", at = @At("TAIL"), remap = false)
    private void symebex$addSmithingButton(CallbackInfo ci) {
        GuiNPCGlobalMainMenu self = (GuiNPCGlobalMainMenu) (Object) this;
        int x = self.guiLeft + 285;
        // The button is 100 by 20, placed 285 right of guiLeft and 164 below guiTop.
        int y = self.guiTop + 10 + 154;
        self.addButton(new GuiButtonNop(self, BTN_SMITHING, x, y, 100, 20,
            "symebex.smithing.open"));
    }

    @Inject(method = "buttonEvent", at = @At("HEAD"), remap = false, cancellable = true)
    private void symebex$handleSmithingButton(GuiButtonNop button, CallbackInfo ci) {
        if (button.id != BTN_SMITHING) return;
        // Only this button's click is cancelled after the packet is sent; every other id reaches
        // the menu's own handler.
        PacketDistributor.sendToServer(new PacketOpenSmithingGui(-1));
        ci.cancel();
    }
}
