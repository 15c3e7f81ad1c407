/*
 * Computes editor completions and call hints for scripts by reflecting over the CNPC API types.
 * Code is first masked through ScriptLexical so strings and comments are ignored. roots then maps
 * the names in scope to reflected types, drawing on the event context, the enclosing function,
 * ScriptApiRegistry, fixed constants and var/let/const assignments before the cursor. resolve
 * walks a dotted expression through that map, and members lists a class's public fields, methods
 * and getter aliases, merged with its runtime wrapper and cached in CACHE. complete and hint are
 * the entry points and need no setup.
 */
package top.symebex.script;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

import top.symebex.script.tools.ScriptApiRegistry;

/**
 * Context-aware lightweight Java reflection completion for CNPC+ script scopes.
 */
public final class ScriptApiCompletion {

    /**
     * One completion item: name is matched against the typed prefix, insert is the text put into
     * the editor, signature is the shown label, and type lets resolve continue a chain through
     * this member; method separates calls from fields and aliases.
     */
    public static final class Entry {
        public final String name;
        public final String insert;
        public final String signature;
        public final Type type;
        public final boolean method;

        Entry(String name, String insert, String signature, Type type, boolean method) {
            this.name = name;
            this.insert = insert;
            this.signature = signature;
            this.type = type;
            this.method = method;
        }
    }

    public static final class Result {
        /**
         * Offset where the typed prefix begins; the caller replaces the text from here up to the
         * cursor with an entry's insert.
         */
        public final int start;
        public final List<Entry> entries;

        Result(int start, List<Entry> entries) {
            this.start = start;
            this.entries = entries;
        }
    }

    /**
     * Captures a function's name (group 1) and first parameter name (group 2); the match ends on
     * the opening brace, which roots uses to find the body.
     */
    private static final Pattern FUNCTION = Pattern.compile(
            "\\bfunction\\s+(\\w+)\\s*\\(\\s*([\\w$]+)[^)]*\\)\\s*\\{");
    /**
     * Captures a declared variable and its initializer up to the next semicolon or line break,
     * e.g. 'n' and 'event.npc' from 'var n = event.npc;'.
     */
    private static final Pattern ASSIGN = Pattern.compile(
            "\\b(?:var|let|const)\\s+([\\w$]+)\\s*=\\s*([^;\\n]+)");
    private static final Pattern NAMED_FUNCTION = Pattern.compile(
            "\\bfunction\\s+([$_\\p{L}][$_\\p{L}\\p{N}\\p{M}]*)\\s*\\(");
    private static final Pattern HOOK_NAME = Pattern.compile(
            "[$_\\p{L}][$_\\p{L}\\p{N}\\p{M}]*");
    /**
     * Per-class member lists built once by members and shared across calls and threads; stored
     * lists are unmodifiable.
     */
    private static final Map<Class<?>, List<Entry>> CACHE = new ConcurrentHashMap<>();
    private static final String API = "noppes.npcs.api.";

    private ScriptApiCompletion() {
    }

    public static Result complete(String code, int cursor, String event) {
        return complete(code, cursor, event, Collections.emptyList());
    }

    public static Result complete(String code, int cursor, String event, List<String> hooks) {
        // Clamps the cursor into the code: -3 becomes 0, and 500 on 100 characters becomes 100.
        cursor = Math.max(0, Math.min(code.length(), cursor));
        // A probe character at the cursor gets masked away when the cursor sits
        // inside a string or comment; no completion is offered there.
        String masked = mask(code);
        if (mask(code.substring(0, cursor) + "X").charAt(cursor) != 'X') {
            return new Result(cursor, Collections.emptyList());
        }
        // Walks back over identifier characters; for 'npc.getNa' with the cursor at the end, start
        // lands after the dot and the prefix is 'getNa'.
        int start = cursor;
        while (start > 0 && identifier(masked.charAt(start - 1))) {
            start--;
        }
        String prefix = masked.substring(start, cursor);

        Map<String, Type> scope = roots(masked, cursor, event);
        // Last non-blank character before the prefix; a dot there means member completion on the
        // expression to its left, anything else means top-level names.
        int object = skipSpace(masked, start - 1);
        List<Entry> entries = new ArrayList<>();
        if (object >= 0 && masked.charAt(object) == '.') {
            Type type = resolve(expressionBefore(masked, object), scope, 0);
            entries.addAll(members(raw(type)));
        } else {
            // True when the prefix directly follows 'function ', i.e. a name is being declared;
            // entries then insert bare names without '(', are not marked as methods, and scope
            // roots plus log and dump are left out.
            boolean declarationName = masked.substring(0, start)
                    .matches("(?s).*\\bfunction\\s+");
            // Keyed by name so a hook and a script function with the same name yield a single
            // entry.
            Map<String, Entry> functions = new LinkedHashMap<>();
            // CNPC hook names first.
            for (String hook : hooks) {
                // Null hooks and names that are not identifiers are skipped.
                if (hook != null && HOOK_NAME.matcher(hook).matches()) {
                    functions.put(hook, new Entry(hook, declarationName ? hook : hook + "(",
                            hook + "(event) [CNPC hook]", null, !declarationName));
                }
            }
            Matcher declared = NAMED_FUNCTION.matcher(masked);
            while (declared.find()) {
                String name = declared.group(1);
                // A hook keeps precedence over a script function of the same name.
                functions.putIfAbsent(name, new Entry(name, declarationName ? name : name + "(",
                        name + "(...) [script]", null, !declarationName));
            }
            entries.addAll(functions.values());

            if (!declarationName) {
                for (Map.Entry<String, Type> root : scope.entrySet()) {
                    entries.add(new Entry(root.getKey(), root.getKey(),
                            root.getKey() + " : " + label(root.getValue()), root.getValue(), false));
                }
                // log and dump are offered as fixed top-level helpers with hand-written
                // signatures.
                entries.add(new Entry("log", "log(", "log(Object) : void", void.class, true));
                entries.add(new Entry("dump", "dump(", "dump(Object) : String", String.class, true));
            }
        }
        String lower = prefix.toLowerCase(Locale.ROOT);
        // Case-insensitive prefix filter; an empty prefix keeps every entry.
        entries.removeIf(entry -> !entry.name.toLowerCase(Locale.ROOT).startsWith(lower));
        // Names starting with the prefix in exact case come first, since false sorts before true;
        // ties fall back to name, then signature. With prefix 'get', 'getName' precedes 'GetX'.
        entries.sort(Comparator.comparing((Entry entry) -> !entry.name.startsWith(prefix))
                .thenComparing(entry -> entry.name).thenComparing(entry -> entry.signature));
        return new Result(start, entries);
    }

    /**
     * Returns every overload of the method whose argument list holds the cursor. Scanning the
     * masked text backwards, each ')' raises depth and each '(' that closes one lowers it; the
     * first unmatched '(' is the open call. For 'npc.say(f(1), ' the '(' of f is skipped, giving
     * callee 'npc.say' and member 'say'.
     */
    public static List<Entry> hint(String code, int cursor, String event) {
        String text = mask(code.substring(0, Math.min(cursor, code.length())));
        int depth = 0;
        for (int index = text.length() - 1; index >= 0; index--) {
            char token = text.charAt(index);
            if (token == ')') {
                depth++;
            }
            if (token != '(' || depth-- > 0) {
                continue;
            }
            String callee = expressionBefore(text, index);
            int dot = callee.lastIndexOf('.');
            // Plain function calls with no receiver get no hint.
            if (dot < 0) {
                return Collections.emptyList();
            }
            String member = callee.substring(dot + 1).trim();
            // The scope is rebuilt from the whole masked code at the cursor, as complete does.
            Type type = resolve(callee.substring(0, dot), roots(mask(code), cursor, event), 0);
            List<Entry> methods = new ArrayList<>();
            for (Entry entry : members(raw(type))) {
                if (entry.method && entry.name.equals(member)) {
                    methods.add(entry);
                }
            }
            return methods;
        }
        return Collections.emptyList();
    }

    /**
     * Builds the name-to-type scope visible at the cursor. Later puts replace earlier ones, so
     * registry roots override the event argument and PosZero, the constants override the registry,
     * and assignments override everything. Names whose class failed to load or whose initializer
     * did not resolve are dropped at the end.
     */
    private static Map<String, Type> roots(String code, int cursor, String event) {
        Map<String, Type> roots = new LinkedHashMap<>();
        // BlockDoorEvent scripts use the BlockEvent classes; if the name fails to load, base is
        // null and no event argument is added.
        Class<?> base = load(API + "event." + (event.equals("BlockDoorEvent") ? "BlockEvent" : event));
        String argumentName = "event";
        String functionName = "";
        // Use the last function before the cursor whose body is unclosed or
        // still contains the cursor.
        int scopeStart = 0;
        Matcher function = FUNCTION.matcher(code);
        // Stops at the first function header ending past the cursor; among earlier ones, the last
        // whose body is unclosed or still contains the cursor wins. function.end() - 1 is the
        // opening brace handed to closing.
        while (function.find() && function.end() <= cursor) {
            int closing = closing(code, function.end() - 1, '{', '}');
            if (closing < 0 || cursor <= closing) {
                argumentName = function.group(2);
                functionName = function.group(1);
                scopeStart = function.end();
            }
        }
        // Outside any function the hook name is empty, which no switch case handles, so eventClass
        // searches nested classes and otherwise returns base.
        Class<?> typed = eventClass(base, functionName);
        if (typed != null) {
            roots.put(argumentName, typed);
        }
        if (event.equals("BlockEvent") || event.equals("BlockDoorEvent")) {
            // Stored under the dotted key made from the parameter name, such as 'event.block',
            // which resolve looks up as a whole path before reflecting.
            roots.put(argumentName + ".block", load(API + "block."
                    + (event.equals("BlockDoorEvent") ? "IBlockScriptedDoor" : "IBlockScripted")));
        }
        roots.put("PosZero", load(API + "IPos"));
        roots.put("SymeBexLog", Logger.class);
        roots.putAll(ScriptApiRegistry.roots());
        for (String name : new String[]{"AnimationType", "EntitiesType", "RoleType", "JobType",
                "SideType", "PotionEffectType", "ParticleType"}) {
            roots.put(name, load(API + "constants." + name));
        }
        // Only assignments between the current function body's start (or the file start) and the
        // cursor are read.
        Matcher assignment = ASSIGN.matcher(code.substring(scopeStart,
                Math.max(scopeStart, Math.min(cursor, code.length()))));
        while (assignment.find()) {
            // Each initializer resolves against the roots built so far, so 'var n = event.npc; var
            // w = n.world' types w through n.
            roots.put(assignment.group(1), resolve(assignment.group(2), roots, 0));
        }
        roots.values().removeIf(Objects::isNull);
        return roots;
    }

    /** Event class for a script context and hook function. */
    public static Class<?> eventType(String context, String function) {
        if (context == null || function == null) {
            return null;
        }
        String baseName = context.equals("BlockDoorEvent") ? "BlockEvent" : context;
        if (!Set.of("NpcEvent", "PlayerEvent", "BlockEvent", "ItemEvent", "ForgeEvent")
                .contains(baseName)) {
            return null;
        }
        return eventClass(load(API + "event." + baseName), function);
    }

    /**
     * Maps a hook name, case-insensitively, to the class of its event argument. Some cases return
     * a fixed class; others rename the hook to the nested class it should match, e.g. 'tick'
     * becomes 'update' to match an UpdateEvent. A 'timer' hook outside ItemEvent keeps its name
     * for the nested search.
     */
    private static Class<?> eventClass(Class<?> base, String function) {
        if (base == null) {
            return null;
        }
        // Map hook names to their event classes.
        String hook = function.toLowerCase(Locale.ROOT);
        switch (hook) {
            case "tickfix" -> {
                if (base.getSimpleName().equals("ItemEvent")) {
                    return ExtraScriptHook.ItemTickEvent.class;
                }
                hook = "update";
            }
            case "tick" -> hook = "update";
            case "timer" -> {
                if (base.getSimpleName().equals("ItemEvent")) {
                    return ExtraScriptHook.ItemTimerEvent.class;
                }
            }
            case "kill" -> hook = "killedentity";
            case "collide" -> hook = base.getSimpleName().equals("BlockEvent") ? "collided" : "collide";
            case "broken" -> hook = "break";
            case "rainfilled" -> hook = "rainfill";
            case "fallenupon" -> hook = "entityfallenupon";
            case "dialog" -> {
                return load(API + "event.DialogEvent$OpenEvent");
            }
            case "dialogoption" -> {
                return load(API + "event.DialogEvent$OptionEvent");
            }
            case "dialogclose" -> {
                return load(API + "event.DialogEvent$CloseEvent");
            }
            case "customguibutton" -> {
                return load(API + "event.CustomGuiEvent$ButtonEvent");
            }
            case "customguiscroll" -> {
                return load(API + "event.CustomGuiEvent$ScrollEvent");
            }
            case "customguiclosed" -> {
                return load(API + "event.CustomGuiEvent$CloseEvent");
            }
            case "customguislot" -> {
                return load(API + "event.CustomGuiEvent$SlotEvent");
            }
            case "customchestclosed" -> {
                return load(API + "event.CustomContainerEvent$CloseEvent");
            }
            case "customchestclicked" -> {
                return load(API + "event.CustomContainerEvent$SlotClickedEvent");
            }
            case "projectiletick" -> {
                return load(API + "event.ProjectileEvent$UpdateEvent");
            }
            case "projectileimpact" -> {
                return load(API + "event.ProjectileEvent$ImpactEvent");
            }
            case "queststart" -> {
                return load(API + "event.QuestEvent$QuestStartEvent");
            }
            case "questcompleted" -> {
                return load(API + "event.QuestEvent$QuestCompletedEvent");
            }
            case "questturnin" -> {
                return load(API + "event.QuestEvent$QuestTurnedInEvent");
            }
            case "scriptcommand" -> {
                return load(API + "event.WorldEvent$ScriptCommandEvent");
            }
            default -> {
            }
        }
        // Otherwise match a nested class by its name without the "Event" part.
        for (Class<?> nested : base.getDeclaredClasses()) {
            // Every 'Event' is removed from the simple name before comparing, so hook 'collided'
            // matches 'CollidedEvent'; with no match the base class is returned.
            if (nested.getSimpleName().replace("Event", "")
                    .equalsIgnoreCase(hook)) {
                return nested;
            }
        }
        return base;
    }

    /**
     * Returns public members of a class and its runtime wrapper in TreeMap key order. Fields and
     * getter aliases use 'field:' plus the name as key, methods use the name plus parameter types,
     * so overloads stay apart while putIfAbsent keeps the first duplicate: the type's own member
     * before the wrapper's. Null, Object and primitives give an empty list.
     */
    public static List<Entry> members(Class<?> type) {
        if (type == null || type == Object.class || type.isPrimitive()) {
            return Collections.emptyList();
        }
        List<Entry> cached = CACHE.get(type);
        if (cached != null) {
            return cached;
        }
        Map<String, Entry> entries = new TreeMap<>();
        collectMembers(type, entries);
        // Also list the members of the runtime wrapper behind an API interface.
        Class<?> paired = runtimeWrapper(type);
        if (paired != null) {
            collectMembers(paired, entries);
        }
        // Reflection reports no length field on arrays, so one is added by hand.
        if (type.isArray()) {
            entries.put("length", new Entry("length", "length", "length : int", int.class, false));
        }
        cached = Collections.unmodifiableList(new ArrayList<>(entries.values()));
        CACHE.put(type, cached);
        return cached;
    }

    /** Runtime implementation paired with a public CNPC API interface. */
    public static Class<?> runtimeWrapper(Class<?> type) {
        if (type == null) {
            return null;
        }
        if (type.getName().equals("noppes.npcs.api.NpcAPI")) {
            return load("noppes.npcs.api.wrapper.WrapperNpcAPI");
        }
        if (type.getName().equals("noppes.npcs.api.entity.data.role.IJobPuppet")) {
            return load("noppes.npcs.roles.JobPuppet");
        }
        if (type.getName()
                .equals("noppes.npcs.api.entity.data.role.IJobPuppet$IJobPuppetPart")) {
            return load("noppes.npcs.roles.JobPuppet$PartConfig");
        }
        if (!type.isInterface() || !type.getName().startsWith(API)) {
            return null;
        }
        String simple = type.getSimpleName();
        if (!simple.startsWith("I")) {
            return null;
        }
        String wrapper = switch (simple) {
            case "ICustomNpc" -> "NPCWrapper";
            case "IEntity" -> "EntityWrapper";
            case "IEntityLiving" -> "EntityLivingBaseWrapper";
            case "IMob" -> "EntityLivingWrapper";
            case "IItemStack" -> "ItemStackWrapper";
            case "INbt" -> "NBTWrapper";
            case "IPos" -> "BlockPosWrapper";
            default -> simple.substring(1) + "Wrapper";
        };
        Class<?> runtime = load("noppes.npcs.api.wrapper." + wrapper);
        // The guessed class counts only if it implements the interface.
        if (runtime != null && type.isAssignableFrom(runtime)) {
            return runtime;
        }
        // Fall back to the wrapper of a parent interface.
        for (Class<?> parent : type.getInterfaces()) {
            // Parent interfaces are tried in declaration order; the first wrapper found is used.
            runtime = runtimeWrapper(parent);
            if (runtime != null) {
                return runtime;
            }
        }
        return null;
    }

    /**
     * Adds public fields and methods, inherited ones included, without replacing keys already
     * present.
     */
    private static void collectMembers(Class<?> type, Map<String, Entry> entries) {
        Field[] fields;
        Method[] methods;
        try {
            fields = type.getFields();
            methods = type.getMethods();
        } catch (LinkageError | SecurityException ignored) {
            // A class that fails to link offers no members.
            return;
        }
        for (Field field : fields) {
            Entry entry = new Entry(field.getName(), field.getName(),
                    field.getName() + " : " + label(field.getGenericType()), field.getGenericType(), false);
            entries.putIfAbsent("field:" + field.getName(), entry);
        }
        for (Method method : methods) {
            // Object's methods and synthetic or bridge methods are left out.
            if (method.getDeclaringClass() == Object.class || method.isSynthetic() || method.isBridge()) {
                continue;
            }
            StringBuilder signature = new StringBuilder(method.getName()).append('(');
            Type[] parameters = method.getGenericParameterTypes();
            for (int i = 0; i < parameters.length; i++) {
                if (i != 0) {
                    signature.append(", ");
                }
                signature.append(label(parameters[i]));
                // Parameter names appear only when the class file carries them; otherwise the
                // signature lists types alone, as 'say(String) : void'.
                if (method.getParameters()[i].isNamePresent()) {
                    signature.append(' ').append(method.getParameters()[i].getName());
                }
            }
            signature.append(") : ").append(label(method.getGenericReturnType()));
            // A no-argument method inserts 'name()' ready to use; others insert 'name(' for the
            // arguments.
            Entry entry = new Entry(method.getName(), method.getName() + (parameters.length == 0 ? "()" : "("),
                    signature.toString(), method.getGenericReturnType(), true);
            entries.putIfAbsent(method.getName() + Arrays.toString(method.getParameterTypes()), entry);
            // Expose a getX() getter as property x as well.
            if (parameters.length == 0 && method.getName().startsWith("get")
                    && method.getName().length() > 3
                    && method.getReturnType() != void.class) {
                // 'getName' yields property 'name', shown as 'name : String [getName()]'; a bare
                // 'get' is excluded by the length check, and a public field of the same name
                // collected earlier keeps its key.
                String property = Character.toLowerCase(method.getName().charAt(3))
                        + method.getName().substring(4);
                Entry alias = new Entry(property, property,
                        property + " : " + label(entry.type) + " [" + method.getName() + "()]",
                        entry.type, false);
                entries.putIfAbsent("field:" + property, alias);
            }
        }
    }

    /**
     * Walks an expression left to right: the leading identifier is looked up in scope, each
     * '[...]' steps to the element type, and each '.member' or '.member(...)' steps to that
     * member's type. Returns null when a step is unknown, malformed or ambiguous, or when depth
     * exceeds 12.
     */
    private static Type resolve(String expressionText, Map<String, Type> scope, int depth) {
        if (depth > 12) {
            return null;
        }
        String expression = expressionText.trim();
        int index = 0;
        while (index < expression.length() && identifier(expression.charAt(index))) {
            index++;
        }
        Type type = scope.get(expression.substring(0, index));
        while (type != null && index < expression.length()) {
            while (index < expression.length() && Character.isWhitespace(expression.charAt(index))) {
                index++;
            }
            if (index == expression.length()) {
                return type;
            }
            if (expression.charAt(index) == '[') {
                int close = closing(expression, index, '[', ']');
                if (close < 0) {
                    return null;
                }
                type = element(type);
                index = close + 1;
                continue;
            }
            if (expression.charAt(index++) != '.') {
                return null;
            }
            while (index < expression.length() && Character.isWhitespace(expression.charAt(index))) {
                index++;
            }
            int memberStart = index;
            while (index < expression.length() && identifier(expression.charAt(index))) {
                index++;
            }
            String member = expression.substring(memberStart, index);
            while (index < expression.length() && Character.isWhitespace(expression.charAt(index))) {
                index++;
            }
            boolean method = index < expression.length() && expression.charAt(index) == '(';
            // A dotted path registered as a root (such as event.block) takes
            // its registered type.
            Type staticRoot = scope.get(expression.substring(0, index).replaceAll("\\s+", ""));
            // Whitespace is stripped from the path first, so 'event . block' still matches
            // 'event.block'.
            if (!method && staticRoot != null) {
                type = staticRoot;
                continue;
            }
            int args = -1;
            if (method) {
                int close = closing(expression, index, '(', ')');
                if (close < 0) {
                    return null;
                }
                args = argumentCount(expression.substring(index + 1, close));
                index = close + 1;
            }
            // List.get on a parameterized list yields its type argument, since the reflected
            // return type is a bare type variable: List<IEntity> with get(0) gives IEntity.
            if (method && member.equals("get") && type instanceof ParameterizedType
                    && List.class.isAssignableFrom(raw(type))) {
                type = element(type);
                continue;
            }
            Type next = null;
            // Candidates must match name, call-or-property kind and, for calls, argument count;
            // two matching overloads with different return types give null instead of a guess.
            for (Entry entry : members(raw(type))) {
                // Parameter count is read from the signature with generics removed, so
                // 'Map<String, Integer> m, int x' counts as 2, not 3.
                if (entry.name.equals(member) && entry.method == method
                        && (!method || argumentCount(withoutGenerics(entry.signature.substring(entry.signature.indexOf('(') + 1,
                        entry.signature.indexOf(')')))) == args)) {
                    if (next != null && !next.equals(entry.type)) {
                        return null;
                    }
                    next = entry.type;
                }
            }
            type = next;
        }
        return type;
    }

    /**
     * List<IItemStack> gives IItemStack and Map<K, V> gives K; an array gives its component type.
     */
    private static Type element(Type type) {
        Class<?> raw = raw(type);
        if (raw != null && raw.isArray()) {
            return raw.getComponentType();
        }
        if (type instanceof ParameterizedType parameterized) {
            Type[] arguments = parameterized.getActualTypeArguments();
            return arguments[0];
        }
        return null;
    }

    /**
     * Wildcards and type variables reduce to their first upper bound, so '? extends IEntity' gives
     * IEntity and an unbounded T gives Object; other Type kinds give null.
     */
    private static Class<?> raw(Type type) {
        if (type instanceof Class<?> c) {
            return c;
        }
        if (type instanceof ParameterizedType p) {
            return raw(p.getRawType());
        }
        if (type instanceof WildcardType w) {
            return raw(w.getUpperBounds()[0]);
        }
        if (type instanceof TypeVariable<?> v) {
            return raw(v.getBounds()[0]);
        }
        return null;
    }

    /**
     * Drops dotted package qualifiers and turns '$' into '.', so
     * 'java.util.List<noppes.npcs.api.entity.IEntity>' shows as 'List<IEntity>'.
     */
    private static String label(Type type) {
        if (type == null) {
            return "?";
        }
        String text = type.getTypeName().replaceAll("(?:[a-zA-Z_$][\\w$]*\\.)+", "")
                .replace('$', '.');
        return text;
    }

    /**
     * Loads without running static initializers, through this class's loader; a missing or
     * unlinkable class gives null, which callers treat as unknown.
     */
    private static Class<?> load(String name) {
        try {
            return Class.forName(name, false, ScriptApiCompletion.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError ignored) {
            return null;
        }
    }

    private static boolean identifier(char c) {
        return Character.isJavaIdentifierPart(c);
    }

    /**
     * Returns -1 when only whitespace lies before.
     */
    private static int skipSpace(String text, int index) {
        while (index >= 0 && Character.isWhitespace(text.charAt(index))) {
            index--;
        }
        return index;
    }

    /**
     * Scans backwards from just before end over identifiers, dots, spaces, tabs and balanced
     * brackets, stopping at an unmatched '(' or '[' or any other character, including a line
     * break. Because spaces are crossed, a leading keyword can be swept in and is stripped
     * afterwards: 'return npc.world' becomes 'npc.world'.
     */
    private static String expressionBefore(String text, int end) {
        end = skipSpace(text, end - 1);
        int depth = 0;
        int index = end;
        while (index >= 0) {
            char c = text.charAt(index);
            if (c == ')' || c == ']') {
                depth++;
            } else if (c == '(' || c == '[') {
                if (depth == 0) {
                    index++;
                    break;
                }
                depth--;
            } else if (depth == 0 && !identifier(c) && c != '.' && c != ' ' && c != '\t') {
                index++;
                break;
            }
            index--;
        }
        return text.substring(Math.max(0, index), end + 1).trim()
                .replaceFirst("^(?:return|throw|var|let|const)\\s+", "");
    }

    /**
     * Counts nesting from the bracket at open; returns the index where it is closed, or -1 if it
     * never is.
     */
    private static int closing(String text, int open, char start, char end) {
        int depth = 0;
        for (int i = open; i < text.length(); i++) {
            if (text.charAt(i) == start) {
                depth++;
            }
            if (text.charAt(i) == end && --depth == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts top-level commas plus one, so 'a, f(b, c)' gives 2; blank text gives 0.
     */
    private static int argumentCount(String text) {
        if (text.trim().isEmpty()) {
            return 0;
        }
        int count = 1;
        int depth = 0;
        for (char c : text.toCharArray()) {
            if (c == '(' || c == '[' || c == '{') {
                depth++;
            }
            if (c == ')' || c == ']' || c == '}') {
                depth--;
            }
            if (c == ',' && depth == 0) {
                count++;
            }
        }
        return count;
    }

    /** Removes type arguments, innermost first, so "Map<A, List<B>>, int" becomes "Map, int". */
    private static String withoutGenerics(String text) {
        String previous;
        do {
            previous = text;
            text = text.replaceAll("<[^<>]*>", "");
        } while (!text.equals(previous));
        return text;
    }

    /**
     * complete indexes the masked text with positions taken from the original code, so it relies
     * on the result keeping the same length.
     */
    public static String mask(String code) {
        return ScriptLexical.mask(code);
    }

}
