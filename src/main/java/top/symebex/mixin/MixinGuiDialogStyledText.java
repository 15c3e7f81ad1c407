/*
 * Swaps the text block that the dialog screen builds for dialog text with a StyledTextBlock. The
 * block uses spans stored on the dialog under SymeBexDialogTextSpans, the same key the dialog
 * editor writes. Dialogs without spans get the configured default dialog format instead.
 */
package top.symebex.mixin;

import bin.cnpcplus.config.CnpcPlusConfig;
import bin.cnpcplus.util.FormatUtil;

import net.minecraft.commands.CommandSourceStack;

import noppes.npcs.client.TextBlockClient;
import noppes.npcs.client.gui.player.GuiDialogInteract;
import noppes.npcs.controllers.data.Dialog;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import top.symebex.text.StyledText;
import top.symebex.text.TextStyles;
import top.symebex.text.client.StyledTextBlock;

@Mixin(value = GuiDialogInteract.class, remap = false)
public abstract class MixinGuiDialogStyledText {
    @Shadow private Dialog dialog;

    @Redirect(
            method = "appendDialog",
            at = @At(value = "NEW", target =
                    "(Lnet/minecraft/commands/CommandSourceStack;Ljava/lang/String;II[Ljava/lang/Object;)"
                            + "Lnoppes/npcs/client/TextBlockClient;"),
            require = 1)
    private TextBlockClient symebex$block(CommandSourceStack sender, String text,
                                           int width, int color, Object[] obs) {
        // TextStyles.get receives the raw text, which it can use when building the styled value.
        StyledText value = TextStyles.get(dialog, "SymeBexDialogTextSpans", text);
        // With no stored spans, the configured DIALOG_TEXT_FORMAT is applied to the plain text, so
        // unstyled dialogs still get the default formatting.
        if (value.spans().isEmpty())
            value = new StyledText(FormatUtil.applyDefault(text,
                    CnpcPlusConfig.DIALOG_TEXT_FORMAT.get()), "");
        // Sender, width, color and extra objects pass through unchanged from the original
        // constructor call.
        return new StyledTextBlock(sender, value, width, color, obs);
    }
}
