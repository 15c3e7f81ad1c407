package bin.symebex.script;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.controllers.ScriptController;
import noppes.npcs.controllers.data.ForgeScriptData;
import top.symebex.api.script.ApiText;
import top.symebex.api.script.ScriptLanguageApi;
import top.symebex.testhost.TestHost;

// The script host of the tests: an addon language registered before the one ScriptController
// exists (registration closes once a controller is built), the mod started, and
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
            // The host registers the scheduler, an @EventBusSubscriber class, on the game bus.
            TestHost.mod();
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
