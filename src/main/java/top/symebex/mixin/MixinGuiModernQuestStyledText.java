/*
 * Replaces the modern quest screen's line counting and text-block drawing with styled text. Each
 * string becomes StyledText, with stored spans only for the quest's log text. It is formatted for
 * the screen's player and npc, then wrapped to the given width. The count hook returns the number
 * of wrapped rows. The two draw hooks render those rows one below another, centred or
 * left-aligned, and cancel the host method.
 */
package top.symebex.mixin;

import net.minecraft.client.gui.GuiGraphics;

import noppes.npcs.client.ClientProxy;
import noppes.npcs.client.gui.player.moderngui.GuiQuestModern;
import noppes.npcs.controllers.data.Quest;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.text.StyledText;
import top.symebex.text.TextStyles;
import top.symebex.text.client.StyledTextRender;

@Mixin(value = GuiQuestModern.class, remap = false)
public class MixinGuiModernQuestStyledText {
    @Shadow @Final private Quest quest;

    @Unique
    private StyledText symebex$text(String text) {
        GuiQuestModern self = (GuiQuestModern) (Object) this;
        // Only text equal to the quest's log text gets the spans stored under
        // SymeBexQuestLogSpans. Any other string gets an empty span list.
        StyledText value = text.equals(this.quest.logText)
                ? TextStyles.get(this.quest, "SymeBexQuestLogSpans", text)
                : new StyledText(text, "");
        // Formatting uses the screen's current player and npc, so the same text can come out
        // differently for each of them.
        return StyledTextRender.format(value, self.player, self.npc);
    }

    /**
     * The count must wrap exactly as symebex$draw does, with the same width and flag. Otherwise
     * the reserved height and the drawn rows disagree.
     */
    @Inject(method = "getLineCount", at = @At("HEAD"), cancellable = true)
    private void symebex$count(String text, int width, CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(StyledTextRender.lines(symebex$text(text), width, false).size());
    }

    /**
     * Cancelling after the draw means the host's own drawing never runs; the host's colour
     * argument passes straight through.
     */
    @Inject(method = "drawTextBlock", at = @At("HEAD"), cancellable = true)
    private void symebex$center(GuiGraphics g, String text, int x, int y, int width, int color, CallbackInfo ci) {
        symebex$draw(g, text, x, y, width, color, true);
        ci.cancel();
    }

    @Inject(method = "drawLeftAllignedTextBlock", at = @At("HEAD"), cancellable = true)
    private void symebex$left(GuiGraphics g, String text, int x, int y, int width, int color, CallbackInfo ci) {
        symebex$draw(g, text, x, y, width, color, false);
        ci.cancel();
    }

    @Unique
    private void symebex$draw(GuiGraphics g, String text, int x, int y, int width, int color, boolean centered) {
        // Counts drawn rows; each row moves down by one font height.
        int row = 0;
        for (StyledText.Line line : StyledTextRender.lines(symebex$text(text), width, false)) {
            // Centring example: with width 200 and a line width of 150.7, the cast gives 150, so
            // the row starts at x + 25. The row offset is row times ClientProxy.Font.height(null);
            // with a height of 9, the third row is drawn at y + 18.
            StyledTextRender.draw(g, line.component(), centered
                    ? x + (width - (int) line.width()) / 2 : x,
                    y + row++ * ClientProxy.Font.height(null), color, false);
        }
    }
}
