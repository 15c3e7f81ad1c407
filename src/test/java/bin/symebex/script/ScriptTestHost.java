package bin.symebex.script;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import net.neoforged.neoforge.common.NeoForge;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.controllers.ScriptController;
import noppes.npcs.controllers.data.ForgeScriptData;
import top.symebex.api.script.ApiText;
import top.symebex.api.script.ScriptLanguageApi;
import top.symebex.script.tools.ScriptScheduler;

// The script host of the tests: an addon language registered before the one ScriptController
// exists (registration closes once a controller is built), the scheduler on the game bus, and
// pages on an enabled handler.
public final class ScriptTestHost {
    public static final String LANGUAGE = "symebex:testjs";
    // Engines handed to the addon language's close callback.
    public static final List<ScriptEngine> CLOSED = new ArrayList<>();
    private static ScriptController controller;

    private ScriptTestHost() {}

    public static synchronized ScriptController controller() {
        if (controller == null) {
            ScriptLanguageApi.register(new ScriptLanguageApi.LanguageDescriptor(LANGUAGE, "TestJS", Set.of("tjs"),
                    ".tjs", ApiText.literal("Test JS"), ApiText.literal("JavaScript under another name")),
                new ScriptEngineManager().getEngineByName("nashorn").getFactory(), CLOSED::add);
            NeoForge.EVENT_BUS.register(ScriptScheduler.class);
            controller = new ScriptController();
        }
        return controller;
    }

    public static ScriptContainer page(ForgeScriptData handler, String script) {
        controller();
        handler.setEnabled(true);
        ScriptContainer page = new ScriptContainer(handler);
        page.script = script;
        handler.getScripts().add(page);
        return page;
    }
}
