/*
 * Adds three station buttons to the global NPC main menu. A click on one sends a station packet to
 * the server, with the button's index into StationRecipes.KINDS.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.client.gui.mainmenu.GuiNPCGlobalMainMenu;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.station.StationPacket;
import top.symebex.station.StationRecipes;

@Mixin(value = GuiNPCGlobalMainMenu.class, remap = false)
public class MixinGuiNPCGlobalMainMenuStations {

    @Inject(method = "init", at = @At("TAIL"), require = 1)
    private void symebex$buttons(CallbackInfo ci) {
        GuiNPCGlobalMainMenu gui = (GuiNPCGlobalMainMenu) (Object) this;
        // One button per station kind, ids 105 to 107.
        for (int i = 0; i < 3; i++) {
            // Buttons stack 22 pixels apart in a column to the right, each labelled from its
            // kind's translation key.
            gui.addButton(new GuiButtonNop(gui, 105 + i, gui.guiLeft + 285, gui.guiTop + 10 + 22 * i, 100, 20,
                    "symebex.station." + StationRecipes.KINDS[i]));
        }
    }

    @Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$open(GuiButtonNop button, CallbackInfo ci) {
        // Ids outside 105..107 fall through to the menu's own handler.
        if (button.id < 105 || button.id > 107) return;
        // The index is button.id minus 105, so button 106 sends 1, matching KINDS[1].
        PacketDistributor.sendToServer(new StationPacket(0, button.id - 105, new CompoundTag()));
        ci.cancel();
    }
}
