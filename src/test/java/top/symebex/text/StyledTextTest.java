/*
 * Checks the styled text support from storage to screen. Spans stored beside a dialog's text, and
 * beside a quest's log and completion texts, have to survive a save and a reload. The dialog
 * screen must turn stored spans into bold and coloured components, and legacy section codes must
 * become spans. The editor's bold button must write a span for the selected range back to the
 * dialog.
 */
package top.symebex.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import noppes.npcs.client.TextBlockClient;
import noppes.npcs.client.gui.global.GuiDialogEdit;
import noppes.npcs.client.gui.player.GuiDialogInteract;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.shared.client.gui.components.GuiTextArea;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;
import top.symebex.text.client.GuiStyledTextEditor;
import top.symebex.transport.client.TextAreaSelectionAccess;

class StyledTextTest {
    /**
     * One shared server supplies the registry lookup that save and readNBT need.
     */
    private static final HolderLookup.Provider LOOKUP = TestHost.startServer().registryAccess();

    @Test
    void dialogAndQuestSpansSaveWithTheirTextAndLoadBack() {
        Dialog dialog = new Dialog(null);
        dialog.text = "Hello world";
        // The span 0,5 covers "Hello"; the screen test below shows 16711680 as its colour value
        // and 1 as bold.
        TextStyles.put(dialog, TextStyles.DIALOG, new StyledText("Hello world", "0,5,16711680,1"));
        Dialog loaded = new Dialog(null);
        // Saved into a fresh tag and read into a new Dialog, so the spans have to travel inside
        // the saved NBT.
        loaded.readNBT(LOOKUP, dialog.save(LOOKUP, new CompoundTag()));
        assertEquals("0,5,16711680,1", TextStyles.get(loaded, TextStyles.DIALOG, loaded.text).spans());

        Quest quest = new Quest(null);
        quest.logText = "Find it";
        quest.completeText = "Done";
        // The span 5,7 covers "it" in "Find it".
        TextStyles.put(quest, TextStyles.LOG, new StyledText("Find it", "5,7,-1,2"));
        TextStyles.put(quest, TextStyles.COMPLETE, new StyledText("Done", "0,4,-1,4"));
        Quest read = new Quest(null);
        read.readNBT(LOOKUP, quest.save(LOOKUP, new CompoundTag()));
        assertEquals("5,7,-1,2", TextStyles.get(read, TextStyles.LOG, read.logText).spans());
        assertEquals("0,4,-1,4", TextStyles.get(read, TextStyles.COMPLETE, read.completeText).spans());
    }

    @Test
    @SuppressWarnings("unchecked")
    void theDialogScreenDrawsTheStoredSpans() throws ReflectiveOperationException {
        Dialog dialog = new Dialog(null);
        dialog.text = "Hello world";
        TextStyles.put(dialog, TextStyles.DIALOG, new StyledText(dialog.text, "0,5,16711680,1"));
        GuiDialogInteract screen = new GuiDialogInteract(null, dialog);
        // The screen draws the lines of the text blocks it keeps.
        var field = GuiDialogInteract.class.getDeclaredField("lines");
        field.setAccessible(true);
        // The first line of the first text block the screen built.
        Component line = ((List<TextBlockClient>) field.get(screen)).getFirst().lines.getFirst();
        List<String> parts = new ArrayList<>();
        line.visit((style, text) -> {
            // Empty pieces are skipped; each other piece is recorded with a bold marker and its
            // colour value when it has them.
            if (!text.isEmpty()) parts.add(text + (style.isBold() ? "|bold" : "") + (style.getColor() == null ? "" : "|" + style.getColor().getValue()));
            return Optional.empty();
        }, Style.EMPTY);
        // "Hello" carries bold and the colour, while " world" carries neither.
        assertEquals(List.of("Hello|bold|16711680", " world"), parts);

        // Legacy colour and format codes, in either case, become spans.
        StyledText legacy = new StyledText("§cHi §Lx", "").legacy();
        assertEquals("Hi x", legacy.text());
        // §c gives "Hi " (0 to 3) the colour 16733525; the upper-case §L adds style 1 to "x" (3 to
        // 4) while that colour carries on.
        assertEquals("0,3,16733525,0;3,4,16733525,1", legacy.spans());
    }

    @Test
    void theToolbarMakesTheSelectionBoldAndTheEditorCommitsItToTheDialog() {
        Dialog dialog = new Dialog(null);
        dialog.text = "Hello world";
        GuiDialogEdit edit = new GuiDialogEdit(dialog);
        // Lays the edit screen out at 800 by 600 on the shared client.
        edit.init(Minecraft.getInstance(), 800, 600);
        edit.getButton(3).onPress();
        // Button 3 opens the styled text editor as the edit screen's sub GUI.
        GuiStyledTextEditor editor = (GuiStyledTextEditor) edit.getSubGui();
        ((TextAreaSelectionAccess) (GuiTextArea) editor.get(2)).symebex$select(6, 11, 11);
        // After characters 6 to 11, "world", are selected, button 200 applies bold.
        editor.getButton(200).onPress();
        // Closing the editor is what commits its spans to the dialog checked next.
        editor.close();
        // Bold with no colour chosen is stored with -1 in the colour place.
        assertEquals("6,11,-1,1", TextStyles.get(dialog, TextStyles.DIALOG, dialog.text).spans());
    }
}
