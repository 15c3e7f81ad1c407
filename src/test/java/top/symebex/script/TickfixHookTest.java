/*
 * Tests two script additions. The first runs the mixin config plugin's postApply on the raw bytes
 * of the script-type enum. It loads the patched enum in a child class loader and checks that
 * TICKFIX is appended last, with function "tickfix", and is also last in npcScripts. The second
 * starts an item timer with id 7 and a delay of 3 on a scripted item in a player's inventory. It
 * checks that the item script's timer function has not run before each of the first three ticks
 * and has run after the third.
 */
package top.symebex.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;

import bin.symebex.script.ScriptTestHost;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import noppes.npcs.CustomItems;
import noppes.npcs.ScriptPlayerEventHandler;
import noppes.npcs.api.wrapper.ItemScriptedWrapper;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.items.ItemScripted;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;
import top.symebex.compat.LegacyJeiMixinGuard;
import top.symebex.testhost.TestHost;

class TickfixHookTest {
    private static final String ENUM = "noppes.npcs.constants.EnumScriptType";
    private static final String HOOK = "top.symebex.script.ExtraScriptHook";

    private static byte[] bytes(String name) throws IOException {
        // Finds a class's bytes on the test class path by turning its binary name into a resource
        // path, for example a.b.C into a/b/C.class.
        try (InputStream in = TickfixHookTest.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in.readAllBytes();
        }
    }

    @Test
    void theConfigPluginAddsTickfixToTheScriptTypes() throws Exception {
        ClassNode node = new ClassNode();
        new ClassReader(bytes(ENUM)).accept(node, 0);
        new LegacyJeiMixinGuard().postApply(ENUM, node, "top.symebex.mixin.MixinScriptTypes", null);
        // With flags 0, ASM computes neither frames nor max stack, so the node the plugin patched
        // must already carry valid ones.
        ClassWriter writer = new ClassWriter(0);
        node.accept(writer);
        byte[] patched = writer.toByteArray();
        // The patched enum and the hook it calls, apart from the copies the mixin loader made.
        ClassLoader fresh = new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals(ENUM) && !name.equals(HOOK)) {
                    return super.loadClass(name, resolve);
                }
                // Holding the loader's lock and checking findLoadedClass first means each name is
                // defined once. defineClass rejects a second definition of the same name.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    if (c != null) {
                        return c;
                    }
                    try {
                        byte[] b = name.equals(ENUM) ? patched : bytes(name);
                        return defineClass(name, b, 0, b.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }
        };
        @SuppressWarnings({"unchecked", "rawtypes"})
        Class<Enum> type = (Class<Enum>) Class.forName(ENUM, true, fresh);
        Object[] values = (Object[]) type.getMethod("values").invoke(null);
        Enum<?> tickfix = Enum.valueOf(type, "TICKFIX");
        assertEquals(tickfix, values[values.length - 1]);
        // The ordinal equal to length - 1 shows the constant was appended, so the ordinals of the
        // existing constants are unchanged.
        assertEquals(values.length - 1, tickfix.ordinal());
        assertEquals("tickfix", type.getField("function").get(tickfix));
        Object[] npcHooks = (Object[]) type.getField("npcScripts").get(null);
        assertEquals(tickfix, npcHooks[npcHooks.length - 1]);
    }

    @Test
    void anItemTimerFiresItsHookAfterItsDelay() {
        MinecraftServer server = TestHost.startServer();
        ScriptTestHost.controller();
        ServerPlayer player = TestHost.player(server, "Timer", 0);
        ItemStack stack = new ItemStack(CustomItems.scripted_item);
        player.getInventory().setItem(0, stack);
        ItemScriptedWrapper item = ItemScripted.GetWrapper(stack);
        // Marked loaded and enabled so the item's script page runs without going through a load.
        item.loaded = true;
        item.enabled = true;
        ScriptContainer page = new ScriptContainer(item);
        page.script = "function timer(e) { e.item.setTexture('timer ' + e.id); }";
        item.scripts.add(page);
        ((ScriptItemTimerAccess) item).getTimers().start(7, 3, false);
        ScriptPlayerEventHandler handler = new ScriptPlayerEventHandler();
        for (int tick = 1; tick <= 3; tick++) {
            // Checked before each tick, so the timer may not fire on ticks 1 or 2. Only after the
            // third server tick and player tick must the texture change.
            assertEquals("", item.getTexture(), "tick " + tick);
            server.tickServer(() -> true);
            handler.onServerTick(new PlayerTickEvent.Pre(player));
        }
        // The script console is the failure message, so a script error shows in the report.
        assertEquals("timer 7", item.getTexture(), page.console.toString());
    }
}
