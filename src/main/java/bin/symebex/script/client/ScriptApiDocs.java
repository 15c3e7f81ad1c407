/*
 * Builds the sorted documentation lines for the scripting API and caches them after the first
 * call. lines gathers classes from a bundled name list and from the mod scan data in discover,
 * then index writes lines for SymeBex registry entries, external global objects, the declared
 * members of core API types, members that mixins or non-core classes add, and every external type
 * reachable from those members. The original bytecode read by originalMembers is what separates
 * core members from added ones. hooks builds a separate list for script hook method names.
 */
package bin.symebex.script.client;

import bin.symebex.script.ScriptHookMetadata;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.WildcardType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.ModFileScanData;

import noppes.npcs.controllers.ScriptContainer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

import top.symebex.script.tools.ScriptApiRegistry;

public final class ScriptApiDocs {
    /**
     * Origin used when no contributing mod can be named; the reachable-type pass skips any type
     * whose origin is this value.
     */
    public static final String UNKNOWN = "?";
    /**
     * Prefix that marks core API classes and is stripped from package names to build group labels.
     */
    private static final String API = "noppes.npcs.api.";
    /**
     * Set on the first lines call and returned by every later call.
     */
    private static List<Line> cached;

    private ScriptApiDocs() {}

    /**
     * group is the heading a line is listed under, owner the documented class name, source the
     * contributing origin, and extension marks lines that are not declared by a core API type's
     * original bytecode.
     */
    public record Line(String group, String owner, String signature, String source, boolean extension) {}

    public static List<Line> lines() {
        if (cached != null) return cached;
        // Insertion order is kept and duplicates are dropped, so classes from the bundled list
        // come before discovered ones.
        Set<Class<?>> classes = new LinkedHashSet<>();
        // A missing resource yields a null stream and only discovery runs.
        try (InputStream stream = ScriptApiDocs.class.getResourceAsStream("/assets/symebex/api-classes.txt")) {
            if (stream != null) try (var reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                for (String entry : reader.lines().toList()) addClass(classes, entry);
            }
        } catch (IOException ignored) {
            // Discovery below still runs without the class list.
        }
        discover(classes);
        Map<String, String> sources = new HashMap<>();
        // Each class name's mod source is looked up once and then reused, and the script globals
        // are copied before indexing.
        cached = index(new ArrayList<>(classes), new HashMap<>(ScriptContainer.Data),
            className -> sources.computeIfAbsent(className, ScriptApiDocs::modSource));
        return cached;
    }

    /**
     * For each mod file, first collects its mixins and those that target API or entity classes,
     * then walks the file's classes to add API implementations and API-looking addon classes.
     */
    private static void discover(Set<Class<?>> classes) {
        ModList mods = ModList.get();
        if (mods == null) return;
        for (IModFileInfo info : mods.getModFiles()) {
            try {
                ModFileScanData scan = info.getFile().getScanResult();
                if (scan == null) continue;
                var mixins = new HashSet<String>();
                var apiMixins = new HashSet<String>();
                // A mod file counts as an addon when one of its mods depends on customnpcs, or
                // later when one of its mixins targets an API or entity class.
                boolean addon = info.getMods().stream().anyMatch(mod -> mod.getDependencies().stream()
                    .anyMatch(dependency -> dependency.getModId().equals("customnpcs")));
                for (var annotation : scan.getAnnotations()) {
                    if (!annotation.annotationType().getClassName().equals("org.spongepowered.asm.mixin.Mixin")) continue;
                    String mixin = annotation.clazz().getClassName();
                    mixins.add(mixin);
                    for (String key : List.of("value", "targets")) {
                        // Both annotation keys are read; an entry may be an ASM Type or some other
                        // object, which is then turned into a name with String.valueOf.
                        if (!(annotation.annotationData().get(key) instanceof List<?> targets)) continue;
                        for (Object target : targets) {
                            String name = target instanceof Type type ? type.getClassName() : String.valueOf(target);
                            if (name.startsWith(API) || name.startsWith("noppes.npcs.entity.")) {
                                addon = true;
                                apiMixins.add(mixin);
                                addClass(classes, name);
                            }
                        }
                    }
                }
                for (var type : scan.getClasses()) {
                    String name = type.clazz().getClassName();
                    // Interfaces declared by a mixin that targets an API class are documented as
                    // well.
                    if (apiMixins.contains(name)) for (var contract : type.interfaces()) addClass(classes, contract.getClassName());
                    if (mixins.contains(name) || name.contains(".mixin.")) continue;
                    // A noppes class is added only when it implements an API interface; an
                    // external class only when its mod file is an addon and its name contains
                    // ".api." or ends in API or Api.
                    if (name.startsWith("noppes.") && type.interfaces().stream().anyMatch(contract -> contract.getClassName().startsWith(API))) {
                        addClass(classes, name);
                    } else if (addon && external(name) && (name.contains(".api.") || name.endsWith("API") || name.endsWith("Api"))) {
                        addClass(classes, name);
                    }
                }
            } catch (LinkageError | RuntimeException ignored) {
                // One malformed mod file must not hide the documentation of the others.
            }
        }
    }

    /**
     * Loads by name without initializing the class, using this class's loader, and skips any name
     * that cannot be loaded.
     */
    private static void addClass(Set<Class<?>> classes, String name) {
        // Mixin classes are implementation details, not scripting API.
        if (name.contains(".mixin.") || name.contains(".mixins.")) return;
        try {
            classes.add(Class.forName(name, false, ScriptApiDocs.class.getClassLoader()));
        } catch (ClassNotFoundException | LinkageError | RuntimeException ignored) {
            // Missing or unloadable classes are skipped.
        }
    }

    public static List<Line> index(List<Class<?>> classes, Function<String, String> sourceOf) {
        return index(classes, Map.of(), sourceOf);
    }

    /**
     * Runs in phases: registry entries, then globals, then each listed class, then a pass over
     * every external type reached so far, all gathered in one map keyed by group, owner and
     * signature.
     */
    public static List<Line> index(List<Class<?>> classes, Map<String, ?> globals,
            Function<String, String> sourceOf) {
        // Sorted and de-duplicated by group, owner and signature.
        Map<String, Line> result = new TreeMap<>();
        var registry = ScriptApiRegistry.entries();
        Map<String, Class<?>> roots = ScriptApiRegistry.roots();
        // For example a publicName spawn with a parameter x of type int returning void gives
        // "spawn(x: int) : void [threadPolicy, lifecycle] notes" under the group "+ / SymeBex /
        // module".
        for (var entry : registry) {
            String arguments = entry.parameters().stream()
                .map(parameter -> parameter.name() + ": " + parameter.type())
                .collect(Collectors.joining(", "));
            String signature = entry.publicName() + "(" + arguments + ") : " + entry.returnType()
                + " [" + entry.threadPolicy() + ", " + entry.lifecycle() + "] " + entry.behaviorNotes();
            put(result, new Line("+ / SymeBex / " + entry.module(), entry.module(), signature, "SymeBex", true));
        }
        Map<Class<?>, Set<String>> originals = new HashMap<>();
        Set<Class<?>> extraTypes = new LinkedHashSet<>();
        for (var global : globals.entrySet()) {
            // Registered roots are documented from the registry above.
            if (roots.containsKey(global.getKey())) continue;
            Object value = global.getValue();
            if (value == null) continue;
            // A global may hold a Class or an instance; only external types are documented, and
            // each one is also queued for the reachable-type pass.
            Class<?> owner = value instanceof Class<?> type ? type : value.getClass();
            if (!external(owner.getName())) continue;
            String origin = sourceOf.apply(owner.getName());
            put(result, new Line("+ / " + origin, owner.getName(), global.getKey() + " : " + owner.getSimpleName(), origin, true));
            extraTypes.add(owner);
        }
        for (Class<?> owner : classes) {
            // External classes are not listed here; they are only queued, so they appear later and
            // only when their origin is known.
            if (external(owner.getName())) {
                extraTypes.add(owner);
                continue;
            }
            try {
            String source = sourceOf.apply(owner.getName());
            // For noppes.npcs.api.entity the group becomes "CNPC / entity"; the bare
            // noppes.npcs.api package has no trailing dot and stays unchanged.
            String group = "CNPC / " + owner.getPackageName().replace(API, "");

            // Null when the class bytes cannot be read, in which case only a MixinMerged
            // annotation marks a declared method as added and no declared field counts as added.
            Set<String> declaredOriginal = originals.computeIfAbsent(owner, ScriptApiDocs::originalMembers);
            if (owner.getName().startsWith(API) && !owner.getName().startsWith("noppes.npcs.api.wrapper.")) {
                for (Field field : owner.getDeclaredFields()) {
                    if (!Modifier.isPublic(field.getModifiers()) || field.isSynthetic()) continue;
                    // The key "name:descriptor" matches the form that originalMembers records for
                    // fields.
                    boolean extra = declaredOriginal != null &&
                        !declaredOriginal.contains(field.getName() + ":" + Type.getDescriptor(field.getType()));
                    String origin = extra ? UNKNOWN : source;
                    put(result, new Line(extra ? "+ / " + origin : group, owner.getName(),
                        field.getName() + " : " + label(field.getGenericType()), origin, extra));
                    if (extra) addTypes(extraTypes, field.getGenericType());
                }
                for (Method method : owner.getDeclaredMethods()) {
                    if (!exposed(method)) continue;
                    MixinMerged merged = method.getAnnotation(MixinMerged.class);
                    boolean extra = merged != null || (declaredOriginal != null &&
                        !declaredOriginal.contains(method.getName() + Type.getMethodDescriptor(method)));
                    // A method flagged only by the bytecode comparison has no known contributor
                    // and gets UNKNOWN.
                    String origin = extra ? (merged == null ? UNKNOWN : sourceOf.apply(merged.mixin())) : source;
                    put(result, new Line(extra ? "+ / " + origin : group, owner.getName(),
                        signature(method), origin, extra));
                    if (extra) {
                        addTypes(extraTypes, method.getGenericReturnType());
                        for (java.lang.reflect.Type parameter : method.getGenericParameterTypes()) addTypes(extraTypes, parameter);
                    }
                }
            }
            // Also inspect the runtime wrapper class, which may carry members merged in by mixins.
            Class<?> runtime = ApiCompletion.runtimeWrapper(owner);
            if (runtime == null) runtime = owner;
            // getMethods includes inherited public methods; one is listed when it is merged by a
            // mixin, declared by an external class, or missing from its declaring class's original
            // bytecode, which includes declaring classes whose bytecode cannot be read.
            for (Method method : runtime.getMethods()) {
                if (!exposed(method)) continue;
                Set<String> original = originals.computeIfAbsent(method.getDeclaringClass(), ScriptApiDocs::originalMembers);
                MixinMerged merged = method.getAnnotation(MixinMerged.class);
                if (merged != null || external(method.getDeclaringClass().getName()) || original == null
                    || !original.contains(method.getName() + Type.getMethodDescriptor(method))) {
                    // Members of an unreadable class without mixin metadata get no source.
                    String contributor = merged == null ? method.getDeclaringClass().getName() : merged.mixin();
                    // A contributor is named through sourceOf only when the declaring class's
                    // bytecode was readable or mixin metadata exists.
                    String origin = original == null && merged == null ? UNKNOWN : sourceOf.apply(contributor);
                    put(result, new Line("+ / " + origin, owner.getName(), signature(method), origin, true));
                    addTypes(extraTypes, method.getGenericReturnType());
                    for (java.lang.reflect.Type parameter : method.getGenericParameterTypes()) addTypes(extraTypes, parameter);
                }
            }
            for (Field field : runtime.getFields()) {
                // Skip synthetic and compiler-generated fields.
                if (field.isSynthetic() || field.getName().contains("$")) continue;
                Set<String> original = originals.computeIfAbsent(field.getDeclaringClass(), ScriptApiDocs::originalMembers);
                // A field whose declaring class has no readable bytecode always counts as added.
                if (original == null || !original.contains(field.getName() + ":" + Type.getDescriptor(field.getType()))) {
                    // Fields declared by noppes classes get no source.
                    String origin = original == null ? UNKNOWN : sourceOf.apply(field.getDeclaringClass().getName());
                    if (field.getDeclaringClass().getName().startsWith("noppes.")) origin = UNKNOWN;
                    put(result, new Line("+ / " + origin, owner.getName(),
                        field.getName() + " : " + label(field.getGenericType()), origin, true));
                    addTypes(extraTypes, field.getGenericType());
                }
            }
            } catch (LinkageError | RuntimeException ignored) {
                // One class that fails to load must not stop the others.
            }
        }

        // Worklist over the queued types: arrays are reduced to their component type, visited
        // stops cycles between types that refer to each other, and primitive or non-external types
        // are skipped.
        Set<Class<?>> visited = new HashSet<>();
        while (!extraTypes.isEmpty()) {
            Class<?> owner = extraTypes.iterator().next();
            extraTypes.remove(owner);
            if (owner.isArray()) owner = owner.getComponentType();
            if (!visited.add(owner) || owner.isPrimitive() || !external(owner.getName())) continue;
            try {
            String origin = sourceOf.apply(owner.getName());
            // Types of unknown origin are not documented.
            if (UNKNOWN.equals(origin)) continue;
            // Members of each documented type queue their own parameter, return and field types,
            // so the pass keeps going until no new external type appears.
            for (Method method : owner.getMethods()) if (exposed(method)) {
                put(result, new Line("+ / " + origin, owner.getName(), signature(method), origin, true));
                addTypes(extraTypes, method.getGenericReturnType());
                for (java.lang.reflect.Type parameter : method.getGenericParameterTypes()) addTypes(extraTypes, parameter);
            }
            for (Field field : owner.getFields()) {
                if (field.isSynthetic()) continue;
                put(result, new Line("+ / " + origin, owner.getName(), field.getName() + " : " + label(field.getGenericType()), origin, true));
                addTypes(extraTypes, field.getGenericType());
            }
            } catch (LinkageError | RuntimeException ignored) {}
        }
        // The copy is unmodifiable and ordered by key; since '+' sorts before 'C', extension
        // groups come before "CNPC" groups.
        return List.copyOf(result.values());
    }

    /**
     * Builds one line per valid hook name, grouped under "CNPC / hooks" when the hook's source is
     * CNPC and under "+ / source / hooks" otherwise.
     */
    public static List<Line> hooks(String context, List<String> methods) {
        Map<String, Line> result = new TreeMap<>();
        for (String method : methods) {
            // Accepts identifiers that start with a letter, '$' or '_' and continue with those,
            // digits or combining marks: onInteract passes, on-click and 1abc are dropped.
            if (method == null || !method.matches("[$_\\p{L}][$_\\p{L}\\p{N}\\p{M}]*")) continue;
            String source = hookSource(context, method);
            boolean extra = !source.equals("CNPC");
            put(result, new Line(extra ? "+ / " + source + " / hooks" : "CNPC / hooks", context,
                method + "(event)", source, extra));
        }
        return List.copyOf(result.values());
    }

    public static String hookSource(String context, String hook) {
        return ScriptHookMetadata.hookSource(context, hook);
    }

    private static void put(Map<String, Line> lines, Line line) {
        // putIfAbsent keeps the first line for a key, so an earlier phase wins over a later one
        // that yields the same group, owner and signature.
        lines.putIfAbsent(line.group() + '\n' + line.owner() + '\n' + line.signature(), line);
    }

    private static boolean exposed(Method method) {
        // Methods declared by Object itself are left out, while overrides declared by other
        // classes stay.
        return Modifier.isPublic(method.getModifiers()) && !method.isBridge() && !method.isSynthetic()
            && method.getDeclaringClass() != Object.class;
    }

    private static boolean external(String name) {
        // A name counts as external unless it starts with one of the platform or core prefixes:
        // com.example.Foo is external, net.minecraft.world.Foo is not.
        return !name.startsWith("noppes.") && !name.startsWith("java.") && !name.startsWith("javax.")
            && !name.startsWith("net.minecraft.") && !name.startsWith("net.neoforged.")
            && !name.startsWith("net.minecraftforge.") && !name.startsWith("com.mojang.")
            && !name.startsWith("org.spongepowered.");
    }

    /**
     * Collects every class named inside a generic type: Map<String, List<Foo>> adds Map, String,
     * List and Foo, while type variables add nothing.
     */
    private static void addTypes(Set<Class<?>> types, java.lang.reflect.Type type) {
        if (type instanceof Class<?> owner) types.add(owner);
        else if (type instanceof ParameterizedType generic) {
            addTypes(types, generic.getRawType());
            for (java.lang.reflect.Type argument : generic.getActualTypeArguments()) addTypes(types, argument);
        } else if (type instanceof GenericArrayType array) addTypes(types, array.getGenericComponentType());
        else if (type instanceof WildcardType wildcard) {
            for (java.lang.reflect.Type bound : wildcard.getUpperBounds()) addTypes(types, bound);
            for (java.lang.reflect.Type bound : wildcard.getLowerBounds()) addTypes(types, bound);
        }
    }

    /**
     * For example "get(int index) : String" when parameter names were compiled in, otherwise
     * "get(int) : String".
     */
    private static String signature(Method method) {
        var text = new StringBuilder(method.getName()).append('(');
        java.lang.reflect.Type[] params = method.getGenericParameterTypes();
        Parameter[] names = method.getParameters();
        for (int i = 0; i < params.length; i++) {
            if (i > 0) text.append(", ");
            text.append(label(params[i]));
            // Parameter names are only present when the class was compiled with them.
            if (names[i].isNamePresent()) text.append(' ').append(names[i].getName());
        }
        return text.append(") : ").append(label(method.getGenericReturnType())).toString();
    }

    private static String label(java.lang.reflect.Type type) {
        // Strips package qualifiers and turns '$' into '.': "java.util.Map<java.lang.String,
        // a.b.Outer$Inner>" becomes "Map<String, Outer.Inner>".
        return type.getTypeName().replaceAll("(?:[a-zA-Z_$][\\w$]*\\.)+", "").replace('$', '.');
    }

    /**
     * Reads the class file as it is stored, not the transformed runtime class, recording methods
     * as name plus descriptor and fields as name, ':' and descriptor; returns null when the file
     * is missing or cannot be parsed.
     */
    private static Set<String> originalMembers(Class<?> owner) {
        try (var stream = owner.getResourceAsStream("/" + owner.getName().replace('.', '/') + ".class")) {
            if (stream == null) return null;
            Set<String> members = new HashSet<>();
            new ClassReader(stream).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                    members.add(name + descriptor);
                    return null;
                }

                @Override
                public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                    members.add(name + ":" + descriptor);
                    return null;
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            return members;
        } catch (IOException | RuntimeException unavailable) {
            return null;
        }
    }

    private static String modSource(String name) {
        return ScriptHookMetadata.modSource(name);
    }
}
