/*
 * Adjusts the NPC menu's top bar and its close behaviour. After initGui, top button 66 is hidden
 * while CloneEditorClient is editing the page's NPC. On the spawner page, if the buttons overflow,
 * each is shrunk to its caption width and they are repacked: 0 and 66 go to the right, the rest
 * from the left. close first lets CloneEditorClient take over, and never calls the NPC's
 * client-side reset.
 */
package top.symebex.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

import noppes.npcs.client.gui.roles.GuiNpcSpawner;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.client.gui.util.GuiNpcMenu;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiMenuTopButton;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.clone.client.CloneEditorClient;

@Mixin(value = GuiNpcMenu.class, remap = false)
public abstract class MixinGuiNpcMenuCloseNoClientReset {
    @Shadow private IGuiInterface parent;
    @Shadow private GuiMenuTopButton[] topButtons;

    @Inject(method = "initGui", at = @At("TAIL"), require = 1)
    private void symebex$fitSummonerMenu(int left, int top, int width, CallbackInfo ci) {
        if (parent instanceof GuiNPCInterface page && CloneEditorClient.isEditing(page.npc)) {
            for (GuiMenuTopButton button : topButtons) {
                if (button.id == 66) ((AbstractWidget) button).visible = false;
            }
        }
        if (!(parent instanceof GuiNpcSpawner)) return;
        int total = 0;
        // Each button counts its width plus a 1 pixel gap, and they fit if the total is at most
        // width minus 8, a 4 pixel margin on each side; a width of 400 allows 392.
        for (GuiMenuTopButton button : topButtons) total += button.getWidth() + 1;
        if (total <= width - 8) return;
        Font font = Minecraft.getInstance().font;
        int x = left + 4;
        int right = left + width - 4;
        // Right-side buttons are placed right to left in array order, so whichever of 0 and 66
        // comes first in the array ends up rightmost.
        for (GuiMenuTopButton button : topButtons) {
            button.setWidth(font.width(button.getMessage()) + 4);
            // Left-side buttons advance by width plus 1, and right-side ones step left by width
            // plus 1, so the gaps match the fit test above.
            if (button.id == 0 || button.id == 66) {
                right -= button.getWidth();
                button.setX(right);
                right--;
            } else {
                button.setX(x);
                x += button.getWidth() + 1;
            }
        }
    }

    @Inject(method = "close", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$closeBackup(CallbackInfo ci) {
        // When CloneEditorClient.close returns true, the host's close is skipped entirely,
        // including the redirected reset below.
        if (CloneEditorClient.close((Screen) parent)) ci.cancel();
    }

    // Skips the client-side NPC reset when the menu closes
    @Redirect(method = "close", remap = false,
            at = @At(value = "INVOKE", target = "Lnoppes/npcs/entity/EntityNPCInterface;reset()V"))
    private void symebex$skipClientReset(EntityNPCInterface npc) {}
}
