/*
 * Adjusts the NPC top menu while a clone is being edited. After initGui, top button 66 is hidden
 * if the parent page's NPC is the one under clone editing. On close, CloneEditorClient gets the
 * first chance to handle closing, and the menu's own close runs only when it declines.
 */
package top.symebex.mixin;

import net.minecraft.client.gui.screens.Screen;

import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.client.gui.util.GuiNpcMenu;
import noppes.npcs.shared.client.gui.components.GuiMenuTopButton;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.clone.client.CloneEditorClient;

/** Hide top-menu button 66 while a clone is being edited and let the clone editor handle closing. */
@Mixin(value = GuiNpcMenu.class, remap = false)
public abstract class MixinCloneEditorMenu {
    @Shadow private IGuiInterface parent;
    @Shadow private GuiMenuTopButton[] topButtons;

    @Inject(method = "initGui", at = @At("TAIL"), require = 1)
    private void symebex$backupMenu(int left, int top, int width, CallbackInfo ci) {
        // Parents that are not a GuiNPCInterface, or pages whose NPC is not being clone-edited,
        // keep every button.
        if (!(parent instanceof GuiNPCInterface page) || !CloneEditorClient.isEditing(page.npc)) return;
        // Hiding is done after the buttons are built at TAIL; it hides the button without removing
        // it from the array.
        for (GuiMenuTopButton button : topButtons) if (button.id == 66) button.visible = false;
    }

    @Inject(method = "close", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$closeBackup(CallbackInfo ci) {
        // The parent is cast to Screen, so this relies on the parent being a Screen whenever close
        // is called.
        if (CloneEditorClient.close((Screen) parent)) ci.cancel();
    }
}
