/*
 * Runs one script init function that uses three script globals and writes the results into the
 * event map. Math.clamp(15, 0, 10) gives 10. A task scheduled 3 ticks ahead is absent after two
 * server ticks and present after the third. A listener registered by class name receives the exact
 * ServerStartedEvent object posted on the bus.
 */
package top.symebex.script.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashMap;
import java.util.Map;

import bin.symebex.script.ScriptTestHost;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.controllers.data.ForgeScriptData;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class ScriptGlobalsTest {
    @Test
    void aScriptUsesTheMathExtensionSchedulesATaskAndListensToAnEvent() {
        MinecraftServer server = TestHost.startServer();
        ScriptContainer page = ScriptTestHost.page(new ForgeScriptData(), """
            function init(e) {
                e.put("clamped", Math.clamp(15, 0, 10));
                Scheduler.runLater(3, function() { e.put("ran", true); });
                events.on("net.neoforged.neoforge.event.server.ServerStartedEvent", function(event) { e.put("heard", event); });
            }
            """);
        Map<String, Object> event = new HashMap<>();
        page.run("init", event);
        // The console text is the failure message, so a script error shows in place of a bare
        // mismatch.
        assertEquals(10, ((Number) event.get("clamped")).intValue(), page.console.toString());
        server.tickServer(() -> true);
        server.tickServer(() -> true);
        assertNull(event.get("ran"));
        server.tickServer(() -> true);
        assertEquals(true, event.get("ran"));
        ServerStartedEvent started = new ServerStartedEvent(server);
        NeoForge.EVENT_BUS.post(started);
        // assertSame proves the script's listener got the posted object itself, not a wrapper or
        // copy.
        assertSame(started, event.get("heard"));
    }
}
