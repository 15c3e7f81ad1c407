/*
 * Exercises script editing support. Completion is checked from a typed prefix and after a call
 * whose arguments contain a comparison. The editor screen is checked for its docs search, which
 * must find Scheduler.runLater with its delayTicks parameter. Its language picker is checked too,
 * which must store the addon language's registered id as the page's override. ScriptTestHost
 * supplies the enabled handler, the page and the registered "Test JS" language.
 */
package bin.symebex.script.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import top.symebex.testhost.TestHost;

class ScriptEditorTest {
    @Test
    void completionOfAPrefixListsTheMatchingGlobals() {
        // The cursor sits right after "Te", so only globals starting with that prefix are offered,
        // and exactly Teleport and Text in that order.
        String text = "function init(e) {\n  Te";
        ScriptCompletionApi.Result result = ScriptCompletionApi.complete(new ScriptCompletionApi.Request(
            text, text.length(), "ECMAScript", "NpcEvent", List.of("init"), false));
        assertEquals(List.of("Teleport", "Text"),
            result.suggestions().stream().map(ScriptCompletionApi.Suggestion::insertText).toList());
        // A comparison inside the call's arguments leaves the argument count, and so the overload, as written.
        String call = "function init(e) {\n  e.npc.getWorld().getBlock(1, 2 > 1 ? 2 : 3, 4).";
        assertFalse(ScriptCompletionApi.complete(new ScriptCompletionApi.Request(
            call, call.length(), "ECMAScript", "NpcEvent", List.of("init"), false)).suggestions().isEmpty());
    }

    @Test
    void theEditorsDocsFindAToolByNameAndItsPickerSetsThePageLanguage() throws InterruptedException {
        ForgeScriptData handler = new ForgeScriptData();
        ScriptContainer page = ScriptTestHost.page(handler, "function init(e) {}\n");
        GuiScriptInterface editor = new GuiScriptInterface();
        editor.handler = handler;
        // The editor is the open screen, so the tab's press goes through the click feedback.
        Minecraft.getInstance().setScreen(editor);
        // Top button 1 is pressed and is expected to remain active afterwards.
        TestHost.press(editor.getWrapper().topbuttons.get(1));
        assertTrue(editor.getWrapper().topbuttons.get(1).active);

        // Button 422 opens the API docs; typing "runLater" in its filter field must leave a line
        // beginning "Scheduler.runLater(" that names delayTicks, and the list is printed if not.
        TestHost.press(editor.getButton(422));
        SubGuiApiDocs docs = (SubGuiApiDocs) editor.getSubGui();
        docs.getTextField(0).setValue("runLater");
        assertTrue(docs.getScroll(1).getList().stream().anyMatch(line -> line.startsWith("Scheduler.runLater(") && line.contains("delayTicks")),
            docs.getScroll(1).getList().toString());
        docs.close();

        // Button 423 opens the language picker; "Test JS" is the display name ScriptTestHost
        // registered, and button 1 applies the selection as the page override, "symebex:testjs".
        TestHost.press(editor.getButton(423));
        SubGuiScriptLanguage picker = (SubGuiScriptLanguage) editor.getSubGui();
        picker.getScroll(0).setSelected("Test JS");
        picker.scrollClicked(0, 0, 0, picker.getScroll(0));
        TestHost.press(picker.getButton(1));
        assertEquals(ScriptTestHost.LANGUAGE, ScriptPageApi.getLanguageOverride(page));
        // The client screen is closed so the next test starts without this editor open.
        TestHost.closeClient();
    }
}
