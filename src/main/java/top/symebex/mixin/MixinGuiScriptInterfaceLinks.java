/*
 * After the script GUI's init, this arranges its side buttons into a two-column grid to the right
 * of console element 3. It moves four of them down by 22 pixels and fills the freed row with three
 * buttons, ids 120 to 122. Each new button opens a link only after a confirmation screen. The work
 * needs button 109 and is skipped when button 120 already exists.
 */
package top.symebex.mixin;

import net.minecraft.Util;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.network.chat.Component;

import noppes.npcs.client.gui.script.GuiScriptInterface;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiTextArea;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds external link buttons to the script UI.
 */
@Mixin(value = GuiScriptInterface.class, remap = false)
public abstract class MixinGuiScriptInterfaceLinks {
    private static final String URL_PROMPT = "https://files.example/share";
    private static final String URL_SKILLS =
        "https://code.example/repo";
    private static final String URL_BILI = "https://video.example/channel";

    @Inject(method = "init", at = @At("TAIL"), remap = false)
    private void symebex$addLinkButtons(CallbackInfo ci) {
        GuiScriptInterface self = (GuiScriptInterface) (Object) this;
        GuiButtonNop website = self.getButton(109);
        // An existing button 120 means the layout already ran on this screen; skipping avoids
        // pushing the lower buttons down a second time.
        if (website == null || self.getButton(120) != null) { return; }

        GuiTextArea console = (GuiTextArea) self.get(3);
        // The side column starts 6 pixels right of the console and ends 6 pixels short of width
        // minus guiLeft.
        int left = console.x + console.width + 6, right = self.width - self.guiLeft - 6;
        // Two columns with a 2-pixel gap: for sideWidth 101, halfWidth is 49, the left column is
        // 49 wide at left, and the right column is 50 wide at left + 51.
        int sideWidth = right - left, halfWidth = (sideWidth - 2) / 2;
        for (int id : new int[]{100, 102, 103, 104, 106, 109, 112, 110, 111}) {
            GuiButtonNop b = self.getButton(id);
            if (b == null) { continue; }
            boolean second = (id == 103 || id == 104 || id == 112 || id == 111);
            // Button 106 spans the whole side width instead of one column.
            boolean full = id == 106;
            b.setX(left + (second ? halfWidth + 2 : 0));
            b.setWidth(full ? sideWidth : (second ? sideWidth - halfWidth - 2 : halfWidth));
        }
        self.getLabel(1).setX(left);
        self.getLabel(2).setX(left);

        // The new row takes button 109's old y, while 109, 112, 110 and 111 drop by 22 pixels, a
        // 20-pixel button plus a 2-pixel gap.
        int y = website.getY();
        for (int id : new int[]{109, 112, 110, 111}) {
            GuiButtonNop b = self.getButton(id);
            if (b != null) {
                b.setY(b.getY() + 22);
            }
        }
        // Three buttons with 1-pixel gaps, the last taking the remainder: sideWidth 100 gives w =
        // 32, buttons at left, left + 33 and left + 66, the last one 34 wide.
        int w = (sideWidth - 2) / 3;
        self.addButton(new GuiButtonNop(self, 120, left, y, w, 20,
            "symebex.script.promptweb", button -> self.setScreen(new ConfirmLinkScreen(ok -> {
                if (ok) { Util.getPlatform().openUri(URL_PROMPT); }
                // Returns to this script screen whether or not the link was accepted.
                self.setScreen(self);
            }, URL_PROMPT, true))));
        self.getButton(120).setTooltip(Tooltip.create(Component.translatable("symebex.script.promptweb.tooltip")));
        self.addButton(new GuiButtonNop(self, 121, left + w + 1, y, w, 20,
            "symebex.script.aiskills", button -> self.setScreen(new ConfirmLinkScreen(ok -> {
                if (ok) { Util.getPlatform().openUri(URL_SKILLS); }
                self.setScreen(self);
            }, URL_SKILLS, true))));
        self.getButton(121).setTooltip(Tooltip.create(Component.translatable("symebex.script.aiskills.tooltip")));
        self.addButton(new GuiButtonNop(self, 122, left + (w + 1) * 2, y,
            sideWidth - (w + 1) * 2, 20, "symebex.script.followus",
            button -> self.setScreen(new ConfirmLinkScreen(ok -> {
                if (ok) { Util.getPlatform().openUri(URL_BILI); }
                self.setScreen(self);
            }, URL_BILI, true))));
        self.getButton(122).setTooltip(Tooltip.create(Component.translatable("symebex.script.followus.tooltip")));
    }
}
