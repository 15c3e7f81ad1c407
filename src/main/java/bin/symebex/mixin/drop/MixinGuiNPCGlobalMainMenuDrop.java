/*
 * Adds a button labelled with the translation key symebex.drop.open to the global NPC main menu
 * and handles its clicks. The init TAIL injection adds the button after the menu's own setup. The
 * buttonEvent HEAD injection intercepts only clicks on BTN_DROP, sends PacketOpenDropGui to the
 * server and cancels, so the menu's handler never sees that id while other ids pass through
 * unchanged.
 */
package bin.symebex.mixin.drop;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.client.gui.mainmenu.GuiNPCGlobalMainMenu;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.drop.network.PacketOpenDropGui;

@Mixin(value = GuiNPCGlobalMainMenu.class, remap = false)
public class MixinGuiNPCGlobalMainMenuDrop {

    /**
     * Ties the two injections together; if the menu also used this id, the HEAD handler would
     * swallow those clicks.
     */
    private static final int BTN_DROP = 104;

    @Inject(method = "init", at = @At("TAIL"), remap = false)
    private void symebex$addDropButton(CallbackInfo ci) {
        GuiNPCGlobalMainMenu self = (GuiNPCGlobalMainMenu) (Object) this;
        // Placed relative to the menu's top-left corner, 285 across and 120 down, with a 100 by 20
        // size.
        int x = self.guiLeft + 285;
        int y = self.guiTop + 10 + 110;
        self.addButton(new GuiButtonNop(self, BTN_DROP, x, y, 100, 20, "symebex.drop.open"));
    }

    @Inject(method = "buttonEvent", at = @At("HEAD"), remap = false, cancellable = true)
    private void symebex$handleDropButton(final GuiButtonNop button, CallbackInfo ci) {
        if (button.id != BTN_DROP) return;
        // The empty array adds no further payloads, so exactly one packet is sent.
        PacketDistributor.sendToServer(new PacketOpenDropGui(-1), new CustomPacketPayload[0]);
        ci.cancel();
    }
}
