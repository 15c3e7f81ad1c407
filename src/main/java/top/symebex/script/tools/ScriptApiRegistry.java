/*
 * Builds three things from one fixed module list: the tool objects exposed to scripts, a catalog
 * of their public methods, and JavaScript Math wrappers. Static fields initialise in order.
 * MODULES constructs each tool once, ROOTS maps names to tool classes, ENTRIES reflects public
 * instance methods into sorted records, and CLIENT_ONLY is derived from ENTRIES. bind shares the
 * tool instances, and extendJavaScriptMath must run after it. Every collection handed out is an
 * immutable copy.
 */
package top.symebex.script.tools;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

/**
 * Single source of public Tool API roots, catalog metadata and JavaScript Math extensions.
 */
public final class ScriptApiRegistry {
    /**
     * In methods, MAIN_THREAD_ONLY maps to side SERVER, CLIENT_THREAD_ONLY to CLIENT, and the
     * others to BOTH. No listed module, and no override, yields CLIENT_THREAD_ONLY, so
     * isClientOnly returns false for every name.
     */
    public enum ThreadPolicy {
        ANY_THREAD,
        MAIN_THREAD_ONLY,
        CLIENT_THREAD_ONLY,
        SNAPSHOT_ONLY
    }

    /**
     * methods copies lifecycle and notes verbatim into each entry of the module and never reads
     * tool.
     */
    private record Module(String name, Object tool, ThreadPolicy threadPolicy, String lifecycle, String notes) {}

    public record Parameter(String name, String type) {}

    public record Entry(String publicName, String module, List<Parameter> parameters, String returnType,
            String side, ThreadPolicy threadPolicy, String lifecycle, String since, String deprecatedSince,
            List<String> supportedVersions, String behaviorNotes) {}

    /**
     * buildEntries treats index 0 as the Math module, so Math must stay first. These instances are
     * the ones bind puts into every bindings map.
     */
    private static final List<Module> MODULES = List.of(
        new Module("Math", new ScriptMath(), ThreadPolicy.ANY_THREAD, "VALUE", "Degrees and blocks. AABB and sphere include the boundary."),
        new Module("Text", new ScriptText(), ThreadPolicy.ANY_THREAD, "VALUE", "Explicit UTF-16, code point and grapheme operations."),
        new Module("UI", new ScriptUI(), ThreadPolicy.ANY_THREAD, "VALUE", "Pure layout. Alignment names use uppercase."),
        new Module("WorldQuery", new ScriptWorld(), ThreadPolicy.MAIN_THREAD_ONLY, "WORLD", "Loaded chunks only. Coordinates round down to blocks."),
        new Module("EntityQuery", new ScriptEntities(), ThreadPolicy.MAIN_THREAD_ONLY, "WORLD", "Loaded entities only. Distance ties use UUID order."),
        new Module("RayTrace", new ScriptRayTrace(), ThreadPolicy.MAIN_THREAD_ONLY, "WORLD", "Distance in blocks. Tracing stops at unloaded chunks."),
        new Module("Teleport", new ScriptTeleport(), ThreadPolicy.MAIN_THREAD_ONLY, "WORLD", "Loaded chunks only. Cross-dimension travel requires ALLOW."),
        new Module("Navigation", new ScriptNavigation(), ThreadPolicy.MAIN_THREAD_ONLY, "ENTITY", "Native pathfinding. Probes are limited to once every 10 ticks per mob."),
        new Module("Scheduler", new ScriptScheduler(), ThreadPolicy.MAIN_THREAD_ONLY, "SCRIPT", "Server ticks. Script-scoped callbacks by default."),
        new Module("events", new ScriptEvents(() -> false), ThreadPolicy.MAIN_THREAD_ONLY, "SCRIPT_PAGE",
            "NeoForge game bus, server thread only. on returns an ID. off/has/offAll/list are page-local. list returns immutable id/eventClass records. Deleted, disabled or reloaded pages are unregistered by the next server tick."),
        new Module("Async", new ScriptAsync(), ThreadPolicy.MAIN_THREAD_ONLY, "SCRIPT", "Wall-clock milliseconds. Detached jobs run in workers. Script callbacks run on the server."),
        new Module("Debug", new ScriptDebug(), ThreadPolicy.ANY_THREAD, "SERVER", "Bounded diagnostics. Capture and metrics require the server thread."),
        new Module("Cooldown", new ScriptCooldowns(), ThreadPolicy.MAIN_THREAD_ONLY, "SERVER", "Server ticks. Runtime state per owner and ID."));

    private static final Map<String, Class<?>> ROOTS = rootsMap();
    /**
     * ENTRIES reads MODULES, and CLIENT_ONLY reads ENTRIES, so these declarations must keep their
     * order.
     */
    private static final List<Entry> ENTRIES = buildEntries();
    private static final Set<String> CLIENT_ONLY = ENTRIES.stream()
        .filter(entry -> entry.threadPolicy == ThreadPolicy.CLIENT_THREAD_ONLY)
        .map(Entry::publicName)
        .collect(Collectors.toUnmodifiableSet());

    private ScriptApiRegistry() {}

    public static Map<String, Class<?>> roots() { return ROOTS; }
    public static List<Entry> entries() { return ENTRIES; }

    public static boolean isClientOnly(String publicName) {
        return CLIENT_ONLY.contains(publicName);
    }

    /**
     * Every module except events is bound. Math is bound as SymeBexMath so it does not replace
     * the JavaScript Math object, which extendJavaScriptMath then extends.
     */
    public static void bind(Map<String, Object> bindings) {
        for (Module module : MODULES) {
            if (module.name.equals("events")) {
                continue;
            }
            // With the listed modules this puts 12 keys: SymeBexMath plus 11 other names, since
            // events is skipped. Existing keys are overwritten.
            bindings.put(module.name.equals("Math") ? "SymeBexMath" : module.name, module.tool);
        }
    }

    /**
     * The generated code reads SymeBexMath from the engine, so bind must have put it into the
     * engine's bindings first.
     */
    public static void extendJavaScriptMath(ScriptEngine engine) throws ScriptException {
        // The TreeSet merges overloads under one name and sorts them, so the generated code is the
        // same on every call.
        TreeSet<String> functions = new TreeSet<>();
        for (Entry entry : ENTRIES) {
            String name = entry.publicName;
            // Keeps only direct Math methods. For Math.f the name from index 5 is f, while
            // Math.Position.x has a dot at index 13 and is dropped.
            if (name.startsWith("Math.") && name.indexOf('.', 5) < 0) {
                functions.add(name.substring(5));
            }
        }
        StringBuilder code = new StringBuilder("(function(api){");
        for (String name : functions) {
            // Overloads share one wrapper. The arity comes from the first matching entry, which
            // after the sort in buildEntries is the one whose parameter list string sorts lowest.
            int count = ENTRIES.stream().filter(entry -> entry.publicName.equals("Math." + name))
                .findFirst().orElseThrow().parameters.size();
            String args = IntStream.range(0, count).mapToObj(i -> "a" + i).collect(Collectors.joining(","));
            // For f with two parameters this emits Object.defineProperty(Math,'f',{
            // value:function(a0,a1){return api.f(a0,a1);}, configurable:true }). configurable lets
            // a later evaluation on the same engine redefine the property.
            code.append("Object.defineProperty(Math,'").append(name)
                .append("',{ value:function(").append(args).append("){return api.")
                .append(name).append('(').append(args).append(");}, configurable:true });");
        }
        // The code runs once as a function called with the global SymeBexMath as api, so each
        // wrapper calls through that captured object.
        engine.eval(code.append("})(SymeBexMath)").toString());
    }

    /**
     * The keys are each module name plus the SymeBexMath alias. Map.copyOf makes the result
     * immutable and does not keep the LinkedHashMap order.
     */
    private static Map<String, Class<?>> rootsMap() {
        Map<String, Class<?>> roots = new LinkedHashMap<>();
        for (Module module : MODULES) {
            roots.put(module.name, module.tool.getClass());
        }
        roots.put("SymeBexMath", ScriptMath.class);
        return Map.copyOf(roots);
    }

    private static List<Entry> buildEntries() {
        ArrayList<Entry> entries = new ArrayList<>();
        for (Module module : MODULES) {
            methods(entries, module, module.name, module.tool.getClass());
            // Only the UI Scale and Layout types, records and the listed handle classes among the
            // public member classes are catalogued, each under the module name plus its simple
            // name.
            for (Class<?> type : module.tool.getClass().getClasses()) {
                if (type == ScriptUI.Scale.class || type == ScriptUI.Layout.class || type.isRecord()
                    || Set.of(ScriptEntities.Query.class, ScriptScheduler.TaskHandle.class,
                        ScriptScheduler.TaskGroup.class, ScriptAsync.Task.class, ScriptAsync.Group.class)
                    .contains(type)) {
                    methods(entries, module, module.name + "." + type.getSimpleName(), type);
                }
            }
        }
        // Position is catalogued under Math.Position with Math's policy and notes, although it is
        // not taken from ScriptMath's member classes.
        Module math = MODULES.get(0);
        methods(entries, math, "Math.Position", Position.class);
        // The Shared module borrows the Math tool only to fill the record, and its entries report
        // module Shared.
        Module shared = new Module("Shared", math.tool, ThreadPolicy.ANY_THREAD, "VALUE", "Immutable shared results.");
        methods(entries, shared, "OperationResult", OperationResult.class);
        methods(entries, shared, "Diagnostic", OperationResult.Diagnostic.class);
        // getDeclaredMethods returns no defined order, so this sort by name, then by parameter
        // list text, keeps the catalog stable.
        entries.sort(Comparator.comparing(Entry::publicName).thenComparing(entry -> entry.parameters.toString()));
        return List.copyOf(entries);
    }

    private static void methods(List<Entry> entries, Module module, String path, Class<?> type) {
        // Static, synthetic and Object-style methods are skipped, while record accessors such as
        // code() or severity() stay.
        for (Method method : type.getDeclaredMethods()) {
            if (!Modifier.isPublic(method.getModifiers()) || Modifier.isStatic(method.getModifiers())
                || method.isSynthetic() || Set.of("equals", "hashCode", "toString")
                .contains(method.getName())) {
                continue;
            }
            List<Parameter> parameters = Arrays.stream(method.getParameters())
                .map(p -> new Parameter(p.getName(), p.getType().getSimpleName())).toList();
            ThreadPolicy policy = module.threadPolicy;
            // The first matching rule wins. For example, a method on a record nested in WorldQuery
            // drops to ANY_THREAD and side BOTH, even though its module is MAIN_THREAD_ONLY.
            if (module.name.equals("Debug")
                && Set.of("getMetrics", "capture").contains(method.getName())) {
                policy = ThreadPolicy.MAIN_THREAD_ONLY;
            } else if (type == ScriptRayTrace.Result.class && method.getName().equals("entity")) {
                policy = ThreadPolicy.MAIN_THREAD_ONLY;
            } else if (type.isRecord()
                || type == Position.class
                || (type == ScriptAsync.Task.class && Set.of("getState", "getError", "isCancelled", "isDone")
                    .contains(method.getName()))) {
                policy = ThreadPolicy.ANY_THREAD;
            }
            String side = policy == ThreadPolicy.MAIN_THREAD_ONLY ? "SERVER"
                : policy == ThreadPolicy.CLIENT_THREAD_ONLY ? "CLIENT" : "BOTH";
            // Every entry gets the same since value and supported version list, and
            // deprecatedSince is always null.
            entries.add(new Entry(path + "." + method.getName(), module.name, parameters,
                method.getReturnType().getSimpleName(), side, policy, module.lifecycle, "4.2.0",
                null, List.of("NeoForge 1.21.1"), module.notes));
        }
    }
}
