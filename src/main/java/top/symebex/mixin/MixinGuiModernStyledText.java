/*
 * Makes the modern dialog screen count and draw text as styled text. Only the dialog's own text
 * gets the spans stored under SymeBexDialogTextSpans. The StyledText is formatted for the screen's
 * player and npc and wrapped to the given width. getLineCount returns the row count, and
 * drawTextBlock centres each row and cancels the host method.
 */
package top.symebex.mixin;

import net.minecraft.client.gui.GuiGraphics;

import noppes.npcs.client.ClientProxy;
import noppes.npcs.client.gui.player.moderngui.GuiDialogModern;
import noppes.npcs.controllers.data.Dialog;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.text.StyledText;
import top.symebex.text.TextStyles;
import top.symebex.text.client.StyledTextRender;

@Mixin(value = GuiDialogModern.class, remap = false)
public class MixinGuiModernStyledText {
    @Shadow private Dialog dialog;

    @Inject(method = "getLineCount", at = @At("HEAD"), cancellable = true)
    private void symebex$count(String text, int width, CallbackInfoReturnable<Integer> cir) {
        GuiDialogModern self = (GuiDialogModern) (Object) this;
        // The count must build and wrap the text exactly as symebex$draw does, with the same width
        // and the false flag; otherwise the reserved height and the drawn rows disagree.
        cir.setReturnValue(StyledTextRender.lines(StyledTextRender.format(text.equals(this.dialog.text)
                ? TextStyles.get(this.dialog, "SymeBexDialogTextSpans", text)
                : new StyledText(text, ""), self.player, self.npc), width, false).size());
    }

    @Inject(method = "drawTextBlock", at = @At("HEAD"), cancellable = true)
    private void symebex$draw(GuiGraphics g, String text, int x, int y, int width, CallbackInfo ci) {
        GuiDialogModern self = (GuiDialogModern) (Object) this;
        int row = 0;
        // Only text equal to the dialog text gets the SymeBexDialogTextSpans spans. Other strings
        // get none.
        for (StyledText.Line line : StyledTextRender.lines(StyledTextRender.format(text.equals(this.dialog.text)
                ? TextStyles.get(this.dialog, "SymeBexDialogTextSpans", text)
                : new StyledText(text, ""), self.player, self.npc), width, false)) {
            // Colour is always -1 here, whatever the host would have used. A row of width 120 in a
            // width of 180 starts at x + 30.
            StyledTextRender.draw(g, line.component(), x + (width - (int) line.width()) / 2,
                    y + row++ * ClientProxy.Font.height(null), -1, false);
        }
        // Cancels the host's drawTextBlock so the text is not drawn twice.
        ci.cancel();
    }
}
