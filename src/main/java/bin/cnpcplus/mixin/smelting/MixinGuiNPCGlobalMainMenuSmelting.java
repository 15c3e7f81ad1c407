package bin.cnpcplus.mixin.smelting;

import bin.cnpcplus.smelting.network.PacketSmeltingAction;

import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.client.gui.mainmenu.GuiNPCGlobalMainMenu;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GuiNPCGlobalMainMenu.class, remap = false)
public class MixinGuiNPCGlobalMainMenuSmelting {
    /**
     * Must differ from every other button id on this menu (stations 105 to 107, drop 104, anvil
     * 103, smithing 102), or the handler below would swallow that button.
     */
    private static final int BTN_SMELTING = 101;

    @Inject(method = "init", at = @At("TAIL"), remap = false)
    private void symebex$addSmeltingButton(CallbackInfo ci) {
        GuiNPCGlobalMainMenu self = (GuiNPCGlobalMainMenu) (Object) this;
        // Same column as the other editors, in the free place just above the drop button.
        self.addButton(new GuiButtonNop(self, BTN_SMELTING, self.guiLeft + 285, self.guiTop + 10 + 88, 100, 20,
                "symebex.smelting.open"));
    }

    @Inject(method = "buttonEvent", at = @At("HEAD"), remap = false, cancellable = true)
    private void symebex$handleSmeltingButton(GuiButtonNop button, CallbackInfo ci) {
        // Other ids fall through to the original handler.
        if (button.id != BTN_SMELTING) return;
        PacketDistributor.sendToServer(new PacketSmeltingAction(PacketSmeltingAction.OPEN, -1, "", 200.0F, 0,
                false, false, false, false));
        ci.cancel();
    }
}
