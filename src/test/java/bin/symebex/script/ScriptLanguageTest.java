/*
 * Runs a script page under the addon language "TestJS" registered by ScriptTestHost, with an init
 * hook that calls an undefined function so a runtime error is recorded. It then saves the page and
 * loads it into a new container to check that the language override and the error's source,
 * offset, length, line and source hash survive. Last, it clears the override on the original page,
 * which must close that page's engine through the addon's close callback and drop its runtime
 * error.
 */
package bin.symebex.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.controllers.ScriptController;
import noppes.npcs.controllers.data.ForgeScriptData;
import org.junit.jupiter.api.Test;
import top.symebex.api.script.ScriptDiagnosticApi;
import top.symebex.api.script.ScriptPageApi;
import top.symebex.testhost.TestHost;

class ScriptLanguageTest {
    @Test
    void aPageRunsOnItsAddonLanguageAndKeepsItAndItsErrorThroughSaveAndLoad() {
        TestHost.startServer();
        ScriptController controller = ScriptTestHost.controller();
        assertEquals(".tjs", controller.languages.get("TestJS"));
        ForgeScriptData handler = new ForgeScriptData();
        String script = "function init(e) {\n  var a = 1;\n  missing(a);\n}\n";
        ScriptContainer page = ScriptTestHost.page(handler, script);
        // The override is given as "TJS", but the loaded page reports the registered id
        // "symebex:testjs", so the name given here is resolved to that id.
        ScriptPageApi.setLanguageOverride(page, "TJS");
        page.run("init", new HashMap<>());

        ScriptContainer loaded = new ScriptContainer(handler);
        handler.getScripts().add(loaded);
        loaded.load(page.save(new CompoundTag()));
        assertEquals(ScriptTestHost.LANGUAGE, ScriptPageApi.getLanguageOverride(loaded));
        ScriptDiagnosticApi.RuntimeDiagnostic error = ScriptDiagnosticApi.getRuntimeError(loaded).orElseThrow();
        assertEquals("main", error.sourceId());
        // The error span starts at the two spaces before "missing" and covers the whole line
        // without its newline, 13 characters.
        assertEquals(script.indexOf("  missing"), error.offset());
        assertEquals("  missing(a);".length(), error.length());
        ScriptError recorded = ((ScriptErrorAccess) loaded).symebex$error();
        assertEquals(3, recorded.line());
        assertEquals(ScriptError.hash(script), recorded.sourceHash());

        // The page's engine came from the addon language: dropping the override closes it there.
        int closed = ScriptTestHost.CLOSED.size();
        ScriptPageApi.setLanguageOverride(page, "");
        assertEquals(closed + 1, ScriptTestHost.CLOSED.size());
        assertTrue(ScriptDiagnosticApi.getRuntimeError(page).isEmpty());
    }
}
