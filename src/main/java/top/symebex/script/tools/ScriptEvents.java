/*
 * Lets scripts subscribe callbacks to NeoForge game-bus events by class name and remove them
 * again. bind gives each script engine its own instance under the name "events", tied to an owner
 * check; on() resolves and vets the class, registers a Listener on NeoForge.EVENT_BUS and stores
 * it by a numeric id. The static ACTIVE set holds instances that still have listeners, so the tick
 * and server-stopped handlers can unregister those whose owner reports false, or all of them at
 * shutdown. Each Listener also checks the owner on every event and drops itself when that check
 * fails or its callback throws.
 */
package top.symebex.script.tools;

import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.script.ScriptEngine;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = "symebex")
public final class ScriptEvents {
    public record Subscription(long id, String eventClass) {}

    /**
     * Instances are added here on their first subscription and removed once their listener map
     * empties.
     */
    private static final Set<ScriptEvents> ACTIVE = new LinkedHashSet<>();
    /**
     * This counter is static and shared by all instances, so subscription ids do not repeat across
     * scripts within one run.
     */
    private static long lastId;
    private final Map<Long, Listener> listeners = new LinkedHashMap<>();
    private final BooleanSupplier owner;

    ScriptEvents(BooleanSupplier owner) { this.owner = owner; }

    /**
     * Any instance already bound is cleared first, so its listeners are unregistered before the
     * new instance replaces it.
     */
    public static void bind(ScriptEngine engine) {
        if (engine.get("events") instanceof ScriptEvents old) old.clear();
        engine.put("events", new ScriptEvents(ScriptScope.current()));
    }

    @SuppressWarnings("unchecked")
    public long on(String eventClass, Consumer<Object> callback) {
        ScriptWorld.server(); Objects.requireNonNull(callback, "Event callback");
        if (!owner.getAsBoolean()) throw new IllegalStateException("SYMEBEX.SCRIPT.UNLOADED");
        Class<?> type;
        try {
            // Passing false loads the class without running its static initializers.
            type = Class.forName(Objects.requireNonNull(eventClass, "Event class"), false,
                ScriptEvents.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError error) {
            throw new IllegalArgumentException("Event class not found: " + eventClass, error);
        }
        // Mod-bus events never fire on NeoForge.EVENT_BUS, so they are rejected along with
        // abstract classes and non-Event types.
        if (!Event.class.isAssignableFrom(type) || IModBusEvent.class.isAssignableFrom(type)
            || Modifier.isAbstract(type.getModifiers())) {
            throw new IllegalArgumentException("Expected a NeoForge game-bus Event: " + eventClass);
        }
        Listener listener = new Listener(++lastId, eventClass, callback);
        // The Listener object itself is the registration, which is why unregister(listener) in
        // remove and clear can find it again.
        NeoForge.EVENT_BUS.addListener((Class<Event>) type, listener);
        listeners.put(listener.info.id, listener);
        ACTIVE.add(this);
        return listener.info.id;
    }

    public boolean off(long id) { ScriptWorld.server(); return remove(id); }
    public int offAll() { ScriptWorld.server(); return clear(); }
    /**
     * has and list clear first when the owner check fails, so they report nothing for an unloaded
     * script.
     */
    public boolean has(long id) { ScriptWorld.server(); if (!owner.getAsBoolean()) clear(); return listeners.containsKey(id); }
    public List<Subscription> list() {
        ScriptWorld.server(); if (!owner.getAsBoolean()) clear();
        return listeners.values().stream().map(listener -> listener.info).toList();
    }

    private boolean remove(long id) {
        Listener listener = listeners.remove(id);
        if (listener == null) return false;
        NeoForge.EVENT_BUS.unregister(listener);
        if (listeners.isEmpty()) ACTIVE.remove(this);
        return true;
    }

    private int clear() {
        int count = listeners.size();
        for (Listener listener : listeners.values()) NeoForge.EVENT_BUS.unregister(listener);
        listeners.clear();
        ACTIVE.remove(this);
        return count;
    }

    private final class Listener implements Consumer<Event> {
        private final Subscription info;
        private final Consumer<Object> callback;

        private Listener(long id, String eventClass, Consumer<Object> callback) {
            info = new Subscription(id, eventClass);
            this.callback = callback;
        }

        @Override public void accept(Event event) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // Events that arrive off the server thread, with no server, or after this id was
            // removed are ignored.
            if (server == null || !server.isSameThread() || !listeners.containsKey(info.id)) return;
            if (!owner.getAsBoolean()) { clear(); return; }
            try {
                ScriptScope.callback(owner, () -> callback.accept(event));
            } catch (RuntimeException error) {
                // A failing callback is dropped so it cannot fail on every event
                remove(info.id);
                ScriptDebug.record(OperationResult.<Void>failure("EVENTS", "CALLBACK_FAILED").getDiagnostic());
                LoggerFactory.getLogger("symebex.script").warn(
                    "Script event listener {} ({}) failed and was removed", info.id, info.eventClass, error);
            }
        }
    }

    // Drops the listeners of scripts that are no longer loaded
    @SubscribeEvent
    public static void tick(ServerTickEvent.Pre ignored) {
        // The set is copied because clear() removes entries from ACTIVE during the loop.
        for (ScriptEvents page : List.copyOf(ACTIVE)) if (!page.owner.getAsBoolean()) page.clear();
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent ignored) {
        for (ScriptEvents page : List.copyOf(ACTIVE)) page.clear();
    }
}
