/*
 * Checks that a custom NPC's "tick" script hook runs once per configured update interval rather
 * than every game tick. A script container that only records hook names is added to the NPC's
 * enabled script handler, the interval is set to 20 ticks, and 60 game ticks are run. The config
 * is restored to 10 and, if this test loaded it, unloaded again, even when ticking fails.
 */
package top.symebex.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.entity.EntityCustomNpc;
import org.junit.jupiter.api.Test;
import top.symebex.config.NpcAiOptimizerConfig;
import top.symebex.testhost.TestHost;

class NpcAiOptimizerTest {
    @Test
    void npcUpdateEventRunsAtTheConfiguredInterval() {
        ServerLevel level = TestHost.startServer().overworld();
        EntityCustomNpc npc = TestHost.npc(level, 0.5, 64, 0.5);
        List<String> hooks = new ArrayList<>();
        // Overriding run records each hook name instead of running any script, so the hooks can be
        // counted.
        npc.script.getScripts().add(new ScriptContainer(npc.script) {
            @Override
            public void run(String type, Object event) {
                hooks.add(type);
            }
        });
        npc.script.setEnabled(true);
        boolean loaded = NpcAiOptimizerConfig.SPEC.isLoaded();
        if (!loaded) {
            // Before symebex-ai.toml is loaded, the defaults are read.
            assertEquals(10, NpcAiOptimizerAccess.updateInterval());
            // Accepting an empty config makes the spec loaded, so the interval value can be set;
            // the finally block undoes this only when the test did it.
            NpcAiOptimizerConfig.SPEC.acceptConfig(() -> {});
        }
        NpcAiOptimizerConfig.UPDATE_EVENT_INTERVAL_TICKS.set(20);
        try {
            for (int i = 0; i < 60; i++) level.tick(() -> true);
        } finally {
            NpcAiOptimizerConfig.UPDATE_EVENT_INTERVAL_TICKS.set(10);
            if (!loaded) NpcAiOptimizerConfig.SPEC.acceptConfig(null);
        }
        // 60 ticks at one event per 20 ticks give 3 "tick" hooks.
        assertEquals(3, hooks.stream().filter("tick"::equals).count());
    }
}
