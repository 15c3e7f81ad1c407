package bin.symebex.script.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import bin.symebex.script.ScriptTestHost;
import net.minecraft.client.Minecraft;
import noppes.npcs.client.gui.script.GuiScriptInterface;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.controllers.data.ForgeScriptData;
import org.junit.jupiter.api.Test;
import top.symebex.api.script.ScriptCompletionApi;
import top.symebex.api.script.ScriptPageApi;

class ScriptEditorTest {
    @Test
    void completionOfAPrefixListsTheMatchingGlobals() {
        String text = "function init(e) {\n  Te";
        ScriptCompletionApi.Result result = ScriptCompletionApi.complete(new ScriptCompletionApi.Request(
            text, text.length(), "ECMAScript", "NpcEvent", List.of("init"), false));
        assertEquals(List.of("Teleport", "Text"),
            result.suggestions().stream().map(ScriptCompletionApi.Suggestion::insertText).toList());
    }

    @Test
    void theEditorsDocsFindAToolByNameAndItsPickerSetsThePageLanguage() {
        ForgeScriptData handler = new ForgeScriptData();
        ScriptContainer page = ScriptTestHost.page(handler, "function init(e) {}\n");
        GuiScriptInterface editor = new GuiScriptInterface();
        editor.handler = handler;
        editor.init(Minecraft.getInstance(), 800, 600);
        editor.getWrapper().topbuttons.get(1).onPress();

        editor.getButton(422).onPress();
        SubGuiApiDocs docs = (SubGuiApiDocs) editor.getSubGui();
        docs.getTextField(0).setValue("runLater");
        assertTrue(docs.getScroll(1).getList().stream().anyMatch(line -> line.startsWith("Scheduler.runLater(")),
            docs.getScroll(1).getList().toString());
        docs.close();

        editor.getButton(423).onPress();
        SubGuiScriptLanguage picker = (SubGuiScriptLanguage) editor.getSubGui();
        picker.getScroll(0).setSelected("Test JS");
        picker.scrollClicked(0, 0, 0, picker.getScroll(0));
        picker.getButton(1).onPress();
        assertEquals(ScriptTestHost.LANGUAGE, ScriptPageApi.getLanguageOverride(page));
    }
}
