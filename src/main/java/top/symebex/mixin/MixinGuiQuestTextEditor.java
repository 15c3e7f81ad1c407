/*
 * Intercepts the quest editor's text buttons 3 and 4 and opens a styled text editor for the
 * completion text or the log text. Saving writes the plain text back to the quest field and stores
 * the styled spans under a per-field key. A preview callback renders the current value through
 * PlayerTextPreview.
 */
package top.symebex.mixin;

import noppes.npcs.client.gui.global.GuiQuestEdit;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.text.TextStyles;
import top.symebex.text.client.GuiStyledTextEditor;
import top.symebex.text.client.PlayerTextPreview;

@Mixin(value = GuiQuestEdit.class, remap = false)
public abstract class MixinGuiQuestTextEditor {
    @Shadow private Quest quest;
    @Shadow private boolean questlogTA;

    @Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$edit(GuiButtonNop button, CallbackInfo ci) {
        if (button.id != 3 && button.id != 4) { return; }
        // Sets questlogTA to true for the log text and false for the completion text before the
        // editor opens.
        questlogTA = button.id == 4;
        // Copied into a local so the lambdas capture the field chosen now, not a later value of
        // questlogTA.
        boolean log = questlogTA;
        String key = log ? "SymeBexQuestLogSpans" : "SymeBexQuestCompleteSpans";
        ((GuiQuestEdit) (Object) this).setSubGui(new GuiStyledTextEditor(
            TextStyles.get(quest, key, log ? quest.logText : quest.completeText), value -> {
                // The plain text is kept in step with the spans, so readers of logText or
                // completeText see the edited text.
                if (log) { quest.logText = value.text(); } else { quest.completeText = value.text(); }
                TextStyles.put(quest, key, value);
            }, value -> PlayerTextPreview.quest(quest, value, log)));
        ci.cancel();
    }
}
