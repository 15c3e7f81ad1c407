/*
 * Redirects six of the NPC lines menu buttons to the array editor screen. Each is first mapped to
 * an editor line type, the vanilla menu is saved, and then the editor opens for the same NPC.
 */
package top.symebex.mixin;

import noppes.npcs.client.NoppesUtil;
import noppes.npcs.client.gui.advanced.GuiNPCLinesMenu;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.lines.client.GuiLinesArrayEditor;

@Mixin(value = GuiNPCLinesMenu.class, remap = false)
public class MixinGuiNPCLinesArraysMenu {

    @Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true)
    private void symebex$openArray(GuiButtonNop button, CallbackInfo ci) {
        // Maps the vanilla lines buttons to the array editor's line types.
        int type = switch (button.id) {
            case 0 -> 2;
            case 1 -> 1;
            case 2 -> 0;
            case 5 -> 3;
            case 6 -> 4;
            case 7 -> 5;
            default -> -1;
        };
        // Unmapped ids, such as 3 and 4, keep the original behaviour.
        if (type < 0) return;

        GuiNPCLinesMenu gui = (GuiNPCLinesMenu) (Object) this;
        // Save the vanilla screen before switching to the array editor.
        gui.save();
        // For example, button 0 opens the editor with type 2.
        NoppesUtil.openGUI(gui.player, new GuiLinesArrayEditor(gui.npc, type));
        // The original handler is skipped for every mapped id, so only the array editor opens.
        ci.cancel();
    }
}
