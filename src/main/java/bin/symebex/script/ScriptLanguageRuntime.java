/*
 * Keeps the registry of add-on script languages and tracks the engines and page states that use
 * them. Languages register until attach copies them into a ScriptController, which freezes
 * registration. Names are compared trimmed and lower-cased across id, engine name and aliases, and
 * none may match a built-in ES5 name or another language's names. create records each engine with
 * its language's close callback, so close and server stop run it once. Watched page states are
 * refreshed every server tick and invalidated when their owner is gone, on reload and on server
 * stop.
 */
package bin.symebex.script;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import noppes.npcs.controllers.ScriptController;

import org.slf4j.LoggerFactory;

import top.symebex.api.script.ScriptLanguageApi;
import top.symebex.api.script.ScriptPageApi;

@EventBusSubscriber(modid = "symebex")
public final class ScriptLanguageRuntime {

    /**
     * Ties a descriptor to its engine factory and to the callback run when an engine from that
     * factory is closed.
     */
    private record Registration(ScriptLanguageApi.LanguageDescriptor descriptor, ScriptEngineFactory factory, Consumer<ScriptEngine> close) {
    }

    /**
     * Replaced whole by register with an immutable copy, so readers iterate a stable snapshot
     * without locking; volatile makes each new map visible to other threads.
     */
    private static volatile Map<String, Registration> registrations = Map.of();
    /**
     * Keyed by identity, so each engine instance keeps its own close callback whatever its equals
     * does.
     */
    private static final Map<ScriptEngine, Consumer<ScriptEngine>> engines = new IdentityHashMap<>();
    private static final Set<ScriptPageState> active = ConcurrentHashMap.newKeySet();
    /**
     * Set by attach; once true, register throws.
     */
    private static boolean frozen;

    private ScriptLanguageRuntime() {
    }

    /**
     * Null becomes "", so a null name never matches a registered language.
     */
    private static String key(String value) {
        return value == null ? "" : value.strip().toLowerCase(Locale.ROOT);
    }

    private static Set<String> names(ScriptLanguageApi.LanguageDescriptor descriptor) {
        HashSet<String> result = new HashSet<>();
        result.add(key(descriptor.id()));
        result.add(key(descriptor.engineName()));
        descriptor.aliases().forEach(alias -> result.add(key(alias)));
        return result;
    }

    public static synchronized void register(ScriptLanguageApi.LanguageDescriptor descriptor, ScriptEngineFactory factory, Consumer<ScriptEngine> close) {
        if (frozen) {
            throw new IllegalStateException("Language registration closed: register in the addon mod constructor, before common setup/ScriptController construction");
        }
        Set<String> names = names(descriptor);
        if (names.stream().anyMatch(Set.of("javascript", "js", "ecmascript", "nashorn", "javascript es5", "js es5", "ecmascript 5", "ecmascript 5.1")::contains)) {
            throw new IllegalArgumentException("Language " + descriptor.id() + " conflicts with native ES5");
        }
        // A language registered again under the same id skips the check against its own entry and
        // then replaces it.
        for (Map.Entry<String, Registration> entry : registrations.entrySet()) {
            if (!entry.getKey().equals(descriptor.id()) && !Collections.disjoint(names, names(entry.getValue().descriptor))) {
                throw new IllegalArgumentException("Language " + descriptor.id() + " conflicts with " + entry.getKey());
            }
        }
        // Builds a new map and swaps it in, leaving any snapshot already being read unchanged.
        TreeMap<String, Registration> snapshot = new TreeMap<>(registrations);
        snapshot.put(descriptor.id(), new Registration(descriptor, factory, close));
        registrations = Map.copyOf(snapshot);
    }

    /**
     * Scans every registration; register keeps names unique across languages, so at most one can
     * match.
     */
    private static Registration registration(String name) {
        String normalized = key(name);
        for (Registration registration : registrations.values()) {
            if (names(registration.descriptor).contains(normalized)) {
                return registration;
            }
        }
        return null;
    }

    public static Optional<ScriptLanguageApi.LanguageDescriptor> find(String name) {
        Registration registration = registration(name);
        return registration == null ? Optional.empty() : Optional.of(registration.descriptor);
    }

    /**
     * Sorted by id because the copied registry map has no defined order.
     */
    public static List<ScriptLanguageApi.LanguageDescriptor> languages() {
        return registrations.values().stream()
                .map(Registration::descriptor)
                .sorted(Comparator.comparing(ScriptLanguageApi.LanguageDescriptor::id))
                .toList();
    }

    /**
     * Registered languages come first; otherwise the controller's own label-to-extension map is
     * searched by normalized label, and "" is returned when neither knows the name or no
     * controller exists yet.
     */
    public static String extension(String name) {
        Registration registration = registration(name);
        if (registration != null) {
            return registration.descriptor.extension();
        }
        ScriptController controller = ScriptController.Instance;
        if (controller != null) {
            for (Map.Entry<String, String> language : controller.languages.entrySet()) {
                if (key(language.getKey()).equals(key(name))) {
                    return language.getValue();
                }
            }
        }
        return "";
    }

    /**
     * Checks every registration before changing the controller, so a conflict leaves it untouched.
     * An engine or label already present under one of a language's names is allowed only when its
     * factory is that language's own instance, so running attach again on the same controller
     * passes.
     */
    public static synchronized void attach(ScriptController controller) {
        for (Registration registration : registrations.values()) {
            for (String name : names(registration.descriptor)) {
                ScriptEngineFactory factory = controller.factories.get(name);
                if (factory != null && factory != registration.factory) {
                    throw new IllegalStateException("Language " + registration.descriptor.id() + " cannot replace existing engine " + name);
                }
                for (String label : controller.languages.keySet()) {
                    if (key(label).equals(name) && factory != registration.factory) {
                        throw new IllegalStateException("Language " + registration.descriptor.id() + " conflicts with existing label " + label);
                    }
                }
            }
        }
        // Labels use the engine name as given, while factories are keyed by its normalized form.
        for (Registration registration : registrations.values()) {
            controller.languages.put(registration.descriptor.engineName(), registration.descriptor.extension());
            controller.factories.put(key(registration.descriptor.engineName()), registration.factory);
        }
        // After the first attach, every register call throws.
        frozen = true;
    }

    /**
     * Throws NullPointerException for an unknown name or when the factory returns null; the engine
     * is recorded so close can run the language's callback later.
     */
    public static ScriptEngine create(String name) {
        Registration registration = Objects.requireNonNull(registration(name));
        ScriptEngine engine = Objects.requireNonNull(registration.factory.getScriptEngine(), "Factory returned null: " + registration.descriptor.id());
        engines.put(engine, registration.close);
        return engine;
    }

    /**
     * The entry is removed before the callback runs, so each created engine's callback runs at
     * most once; engines not created here are ignored, and a failing callback is logged rather
     * than thrown.
     */
    public static void close(ScriptEngine engine) {
        Consumer<ScriptEngine> close = engines.remove(engine);
        if (close == null) {
            return;
        }
        try {
            close.accept(engine);
        } catch (RuntimeException | LinkageError exception) {
            LoggerFactory.getLogger("symebex.script").error("Registered script engine close failed: {}", engine.getClass().getName(), exception);
        }
    }

    static void watch(ScriptPageState state) {
        active.add(state);
    }

    static void unwatch(ScriptPageState state) {
        active.remove(state);
    }

    public static void reload() {
        // Iterates a copy so the set can change while states are invalidated.
        for (ScriptPageState state : List.copyOf(active)) {
            state.invalidate(ScriptPageApi.ResetReason.RELOAD);
        }
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Pre event) {
        // Runs at the start of every server tick: each watched state refreshes first, then is
        // invalidated with OWNER_REMOVED if its owner is gone.
        for (ScriptPageState state : List.copyOf(active)) {
            state.refresh();
            if (!state.ownerPresent()) {
                state.invalidate(ScriptPageApi.ResetReason.OWNER_REMOVED);
            }
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppingEvent event) {
        for (ScriptPageState state : List.copyOf(active)) {
            state.invalidate(ScriptPageApi.ResetReason.SHUTDOWN);
        }
        // Pages are invalidated before engines are closed; the key copy lets close remove entries
        // during the loop.
        for (ScriptEngine engine : List.copyOf(engines.keySet())) {
            close(engine);
        }
    }
}
