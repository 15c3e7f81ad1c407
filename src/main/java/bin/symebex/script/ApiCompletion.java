/*
 * Offers completion candidates and call-signature hints for script source by mapping names in the
 * text to Java types through reflection. complete and hint first mask the text with
 * ScriptLexical.mask and work on the masked copy. Both then call roots to build a table from
 * visible names to types, drawn from the enclosing hook's event class, fixed globals, registry and
 * metadata globals, constant classes and var/let/const assignments. resolve walks a dotted
 * expression through that table, looking up each step with members. members combines an API type
 * with its runtime wrapper class and stores the result per class in a shared concurrent cache.
 */
package bin.symebex.script;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

import top.symebex.api.script.ScriptMetadataApi;
import top.symebex.script.ExtraScriptHook;
import top.symebex.script.tools.ScriptApiRegistry;

/** Bounded static-type resolver for script completion and signature hints. */
public final class ApiCompletion {
    /**
     * name is what the typed prefix is matched against, insert is the text placed in the editor,
     * signature is the display text, and type lets resolve continue a member chain; method marks
     * callable entries.
     */
    public record Entry(String name, String insert, String signature, Type type, boolean method) {}
    /**
     * start is the offset where the replaced identifier prefix begins, so the editor replaces text
     * from start up to the cursor.
     */
    public record Result(int start, List<Entry> entries) {}

    /**
     * Captures the function name and its first parameter name up to the opening brace; roots uses
     * the parameter as the event variable of the hook enclosing the cursor.
     */
    private static final Pattern FUNCTION = Pattern.compile("\\bfunction\\s+(\\w+)\\s*\\(\\s*([\\w$]+)[^)]*\\)\\s*\\{");
    /**
     * Captures a declared name and its right-hand side up to a semicolon or newline; roots
     * resolves the right-hand side to type the variable.
     */
    private static final Pattern ASSIGN = Pattern.compile("\\b(?:var|let|const)\\s+([\\w$]+)\\s*=\\s*([^;\\n]+)");
    private static final Pattern NAMED_FUNCTION = Pattern.compile("\\bfunction\\s+([$_\\p{L}][$_\\p{L}\\p{N}\\p{M}]*)\\s*\\(");
    private static final Pattern HOOK_NAME = Pattern.compile("[$_\\p{L}][$_\\p{L}\\p{N}\\p{M}]*");
    /**
     * Keyed by class and holding immutable lists, with no eviction, so each class is reflected at
     * most once in the common case.
     */
    private static final Map<Class<?>, List<Entry>> CACHE = new ConcurrentHashMap<>();
    private static final String API = "noppes.npcs.api.";

    private ApiCompletion() {}

    public static Result complete(String text, int cursor, String context, List<String> hooks) {
        // Clamps the cursor so a cursor outside the text cannot cause an index error in the
        // substring calls below.
        cursor = Math.max(0, Math.min(text.length(), cursor));
        String code = ScriptLexical.mask(text);
        // Appends a probe character at the cursor and masks again; if masking changes the probe,
        // the cursor sits in a region that masking rewrites and no completion is offered.
        if (ScriptLexical.mask(text.substring(0, cursor) + "X").charAt(cursor) != 'X') return new Result(cursor, List.of());
        int start = cursor;
        while (start > 0 && Character.isJavaIdentifierPart(code.charAt(start - 1))) start--;
        String prefix = code.substring(start, cursor);
        Map<String, Type> roots = roots(code, cursor, context);
        // Finds the last non-space character before the prefix; a '.' there means member access,
        // as in "event . pla".
        int dot = skipSpace(code, start - 1);
        List<Entry> choices = new ArrayList<>();
        if (dot >= 0 && code.charAt(dot) == '.') {
            // An expression that does not resolve yields null, and members(null) returns an empty
            // list.
            choices.addAll(members(raw(resolve(expressionBefore(code, dot), roots, 0))));
        } else {
            // True when the prefix directly follows "function ", where the user is naming a
            // handler, so names are inserted bare and marked as non-methods.
            boolean declaration = code.substring(0, start).matches("(?s).*\\bfunction\\s+");
            Map<String, Entry> functions = new LinkedHashMap<>();
            for (String h : hooks) if (h != null && HOOK_NAME.matcher(h).matches()) functions.put(h, new Entry(h, declaration ? h : h + "(", h + "(event) [" + ScriptHookMetadata.hookSource(context, h) + " hook]", null, !declaration));
            Matcher m = NAMED_FUNCTION.matcher(code);
            while (m.find()) { String name = m.group(1); functions.putIfAbsent(name, new Entry(name, declaration ? name : name + "(", name + "(...) [script]", null, !declaration)); }
            choices.addAll(functions.values());
            // Variables and built-ins make no sense as a function name, so they are offered only
            // outside declarations.
            if (!declaration) {
                for (var e : roots.entrySet()) choices.add(new Entry(e.getKey(), e.getKey(), e.getKey() + " : " + label(e.getValue()), e.getValue(), false));
                choices.add(new Entry("log", "log(", "log(Object) : void", void.class, true));
                choices.add(new Entry("dump", "dump(", "dump(Object) : String", String.class, true));
            }
        }
        String lower = prefix.toLowerCase(Locale.ROOT);
        // Filters case-insensitively, so the prefix "get" still keeps "GetY".
        choices.removeIf(e -> !e.name().toLowerCase(Locale.ROOT).startsWith(lower));
        // false sorts before true, so entries matching the prefix with exact case come first; for
        // "get", "getX" precedes "GetY".
        choices.sort(Comparator.comparing((Entry e) -> !e.name().startsWith(prefix)).thenComparing(Entry::name).thenComparing(Entry::signature));
        return new Result(start, choices);
    }

    public static List<Entry> hint(String text, int cursor, String context) {
        String code = ScriptLexical.mask(text.substring(0, Math.min(cursor, text.length())));
        // Scans backwards; depth counts parentheses closed after an opener, so the first '('
        // reached at depth 0 is the unclosed call around the cursor. For "a.b(c(1), " the pair in
        // c(1) cancels out and the '(' after b is chosen.
        int depth = 0;
        for (int i = code.length() - 1; i >= 0; i--) {
            char c = code.charAt(i);
            if (c == ')') depth++;
            if (c != '(') continue;
            if (depth-- > 0) continue;
            String call = expressionBefore(code, i);
            int dot = call.lastIndexOf('.');
            // A plain function call has no receiver to resolve, so no hint is given.
            if (dot < 0) return List.of();
            String name = call.substring(dot + 1).trim();
            // Roots come from the whole masked text, but the cursor still limits which function
            // scope and assignments count.
            Type owner = resolve(call.substring(0, dot), roots(ScriptLexical.mask(text), cursor, context), 0);
            return members(raw(owner)).stream().filter(e -> e.method() && e.name().equals(name)).toList();
        }
        return List.of();
    }

    private static Map<String, Type> roots(String code, int cursor, String context) {
        Map<String, Type> roots = new LinkedHashMap<>();
        // Door scripts share the BlockEvent event classes.
        Class<?> base = load("noppes.npcs.api.event." + (context.equals("BlockDoorEvent") ? "BlockEvent" : context));
        String eventName = "event", function = "";
        int scope = 0;
        Matcher f = FUNCTION.matcher(code);
        // Only functions whose header ends before the cursor are considered. A function with no
        // closing brace, or one whose body still contains the cursor, becomes the enclosing scope.
        // Later matches override earlier ones, so a nested function wins over its outer function.
        while (f.find() && f.end() <= cursor) {
            int end = closing(code, f.end() - 1, '{', '}');
            if (end < 0 || cursor <= end) { eventName = f.group(2); function = f.group(1); scope = f.end(); }
        }
        Class<?> event = eventClass(base, function);
        if (event != null) roots.put(eventName, event);
        // Stores the key "event.block" (using the actual parameter name), which resolve looks up
        // through its whitespace-free path check so that event.block gets the block-specific type.
        if (context.equals("BlockEvent") || context.equals("BlockDoorEvent"))
            roots.put(eventName + ".block", load("noppes.npcs.api.block." + (context.equals("BlockDoorEvent") ? "IBlockScriptedDoor" : "IBlockScripted")));
        roots.put("PosZero", load("noppes.npcs.api.IPos"));
        roots.put("SymeBexLog", Logger.class);
        // Registry roots overwrite earlier entries with the same name. Metadata globals below use
        // putIfAbsent and never displace them.
        roots.putAll(ScriptApiRegistry.roots());
        String contextId = switch (context) {
            case "NpcEvent" -> "symebex:npc";
            case "PlayerEvent" -> "symebex:player";
            case "BlockEvent" -> "symebex:block";
            case "BlockDoorEvent" -> "symebex:block_door";
            case "ItemEvent" -> "symebex:item";
            case "ForgeEvent" -> "symebex:forge_event";
            default -> "symebex:unknown";
        };
        for (ScriptMetadataApi.GlobalDescriptor g : ScriptMetadataApi.globals(contextId)) {
            Class<?> type = load(g.typeName());
            if (type != null) roots.putIfAbsent(g.name(), type);
        }
        for (String constants : new String[]{"AnimationType", "EntitiesType", "RoleType", "JobType", "SideType", "PotionEffectType", "ParticleType"}) roots.put(constants, load("noppes.npcs.api.constants." + constants));
        // Only assignments between the start of the enclosing function body and the cursor are
        // read; Math.max keeps the substring range valid when the cursor precedes scope.
        Matcher a = ASSIGN.matcher(code.substring(scope, Math.max(scope, Math.min(cursor, code.length()))));
        while (a.find()) roots.put(a.group(1), resolve(a.group(2), roots, 0));
        roots.values().removeIf(Objects::isNull);
        return roots;
    }

    public static Class<?> hookEventType(String context, String hook) {
        Class<?> base = load("noppes.npcs.api.event." + (context.equals("BlockDoorEvent") ? "BlockEvent" : context));
        // eventClass falls back to the base class when no nested event matches, so a fallback
        // result is reported as null.
        Class<?> result = eventClass(base, hook); return result == base ? null : result;
    }

    private static Class<?> eventClass(Class<?> base, String function) {
        if (base == null) return null;
        String name = function.toLowerCase(Locale.ROOT);
        // Alias cases rename the hook before the nested-class search, while the fixed cases return
        // their class directly. Arrow cases do not fall through.
        switch (name) {
            case "tick" -> name = "update";
            // For a non-item base, name stays "timer" and the nested-class search below handles
            // it.
            case "timer" -> { if (base.getSimpleName().equals("ItemEvent")) return ExtraScriptHook.ItemTimerEvent.class; }
            // Outside ItemEvent, tickfix behaves like tick, which becomes update.
            case "tickfix" -> { if (base.getSimpleName().equals("ItemEvent")) return ExtraScriptHook.ItemTickEvent.class; return eventClass(base, "tick"); }
            case "kill" -> name = "killedentity";
            case "collide" -> name = base.getSimpleName().equals("BlockEvent") ? "collided" : "collide";
            case "broken" -> name = "break";
            case "rainfilled" -> name = "rainfill";
            case "fallenupon" -> name = "entityfallenupon";
            case "dialog" -> { return load(API + "event.DialogEvent$OpenEvent"); }
            case "dialogoption" -> { return load(API + "event.DialogEvent$OptionEvent"); }
            case "dialogclose" -> { return load(API + "event.DialogEvent$CloseEvent"); }
            case "customguibutton" -> { return load(API + "event.CustomGuiEvent$ButtonEvent"); }
            case "customguiscroll" -> { return load(API + "event.CustomGuiEvent$ScrollEvent"); }
            case "customguiclosed" -> { return load(API + "event.CustomGuiEvent$CloseEvent"); }
            case "customguislot" -> { return load(API + "event.CustomGuiEvent$SlotEvent"); }
            case "customguislotclicked" -> { return load(API + "event.CustomGuiEvent$SlotClickEvent"); }
            case "customchestclosed" -> { return load(API + "event.CustomContainerEvent$CloseEvent"); }
            case "customchestclicked" -> { return load(API + "event.CustomContainerEvent$SlotClickedEvent"); }
            case "projectiletick" -> { return load(API + "event.ProjectileEvent$UpdateEvent"); }
            case "projectileimpact" -> { return load(API + "event.ProjectileEvent$ImpactEvent"); }
            case "queststart" -> { return load(API + "event.QuestEvent$QuestStartEvent"); }
            case "questcompleted" -> { return load(API + "event.QuestEvent$QuestCompletedEvent"); }
            case "questturnin" -> { return load(API + "event.QuestEvent$QuestTurnedInEvent"); }
            case "scriptcommand" -> { return load(API + "event.WorldEvent$ScriptCommandEvent"); }
        }
        for (Class<?> nested : base.getDeclaredClasses()) {
            // Removes "Event" from the nested class name before comparing, so "UpdateEvent"
            // matches "update" regardless of case.
            if (nested.getSimpleName().replace("Event", "").equalsIgnoreCase(name)) return nested;
        }
        return base;
    }

    public static List<Entry> members(Class<?> owner) {
        // These have no script-useful members, so they are neither reflected nor cached.
        if (owner == null || owner == Object.class || owner.isPrimitive()) return List.of();
        List<Entry> cached = CACHE.get(owner);
        if (cached != null) return cached;
        // The TreeMap orders entries by key. Interface members are collected before wrapper
        // members, so the interface's entry wins on a shared key.
        Map<String, Entry> entries = new TreeMap<>();
        collectMembers(owner, entries);
        Class<?> runtime = runtimeWrapper(owner);
        if (runtime != null) collectMembers(runtime, entries);
        // Arrays expose length as a field, which getFields does not report.
        if (owner.isArray()) entries.put("length", new Entry("length", "length", "length : int", int.class, false));
        cached = List.copyOf(entries.values());
        CACHE.put(owner, cached);
        return cached;
    }

    /** Maps public API interfaces to their concrete runtime implementations. */
    public static Class<?> runtimeWrapper(Class<?> owner) {
        if (owner == null) return null;
        if (owner.getName().equals(API + "NpcAPI")) return load(API + "wrapper.WrapperNpcAPI");
        if (owner.getName().equals(API + "entity.data.role.IJobPuppet")) return load("noppes.npcs.roles.JobPuppet");
        if (owner.getName().equals(API + "entity.data.role.IJobPuppet$IJobPuppetPart")) return load("noppes.npcs.roles.JobPuppet$PartConfig");
        // From here only interfaces in the API package whose simple names start with 'I' get a
        // name-derived wrapper.
        if (!owner.isInterface() || !owner.getName().startsWith("noppes.npcs.api.")) return null;
        String simple = owner.getSimpleName();
        if (!simple.startsWith("I")) return null;
        String wrapper = switch (simple) {
            case "IPos" -> "BlockPosWrapper";
            case "IEntity" -> "EntityWrapper";
            case "IEntityLiving" -> "EntityLivingBaseWrapper";
            case "IMob" -> "EntityLivingWrapper";
            case "ICustomNpc" -> "NPCWrapper";
            case "INbt" -> "NBTWrapper";
            case "IItemStack" -> "ItemStackWrapper";
            // Strips the leading 'I', so IPlayer maps to PlayerWrapper.
            default -> simple.substring(1) + "Wrapper";
        };
        Class<?> runtime = load(API + "wrapper." + wrapper);
        // A loaded class is used only if it actually implements the interface. Otherwise
        // superinterfaces are tried in order and the first wrapper found is returned.
        if (runtime != null && owner.isAssignableFrom(runtime)) return runtime;
        for (Class<?> parent : owner.getInterfaces()) { runtime = runtimeWrapper(parent); if (runtime != null) return runtime; }
        return null;
    }

    private static void collectMembers(Class<?> owner, Map<String, Entry> entries) {
        Field[] fields;
        Method[] methods;
        // A class whose members cannot be reflected contributes nothing instead of failing the
        // whole completion.
        try { fields = owner.getFields(); methods = owner.getMethods(); }
        catch (LinkageError | SecurityException unavailable) { return; }
        for (Field f : fields) entries.putIfAbsent("field:" + f.getName(), new Entry(f.getName(), f.getName(), f.getName() + " : " + label(f.getGenericType()), f.getGenericType(), false));
        for (Method m : methods) {
            if (m.getDeclaringClass() == Object.class || m.isSynthetic() || m.isBridge()) continue;
            StringBuilder signature = new StringBuilder(m.getName()).append('(');
            Type[] params = m.getGenericParameterTypes();
            // Parameter names appear only when the class file records them; otherwise the
            // signature lists types alone.
            for (int i = 0; i < params.length; i++) { if (i != 0) signature.append(", "); signature.append(label(params[i])); if (m.getParameters()[i].isNamePresent()) signature.append(' ').append(m.getParameters()[i].getName()); }
            signature.append(") : ").append(label(m.getGenericReturnType()));
            Entry entry = new Entry(m.getName(), m.getName() + (params.length == 0 ? "()" : "("), signature.toString(), m.getGenericReturnType(), true);
            // The key combines name and parameter types, so overloads stay separate while
            // duplicates from the wrapper are dropped.
            entries.putIfAbsent(m.getName() + Arrays.toString(m.getParameterTypes()), entry);
            // A non-void no-argument getter also yields a property entry, so getName gives "name";
            // a real field of that name, already stored, takes precedence.
            if (params.length == 0 && m.getName().startsWith("get") && m.getName().length() > 3 && m.getReturnType() != void.class) {
                String property = Character.toLowerCase(m.getName().charAt(3)) + m.getName().substring(4);
                entries.putIfAbsent("field:" + property, new Entry(property, property, property + " : " + label(entry.type()) + " [" + m.getName() + "()]", entry.type(), false));
            }
        }
    }

    private static Type resolve(String expression, Map<String, Type> roots, int depth) {
        if (depth > 12) return null;
        expression = expression.trim();
        int i = 0;
        while (i < expression.length() && Character.isJavaIdentifierPart(expression.charAt(i))) i++;
        // The leading identifier must be a known root; otherwise type is null and the loop never
        // runs.
        Type type = roots.get(expression.substring(0, i));
        while (type != null && i < expression.length()) {
            while (i < expression.length() && Character.isWhitespace(expression.charAt(i))) i++;
            if (i == expression.length()) break;
            // Indexing yields the element type; the contents of the brackets are ignored.
            if (expression.charAt(i) == '[') {
                int end = closing(expression, i, '[', ']');
                if (end < 0) return null;
                type = element(type);
                i = end + 1;
                continue;
            }
            // Any character other than '.' or '[' at this point makes the expression unresolvable.
            if (expression.charAt(i++) != '.') return null;
            while (i < expression.length() && Character.isWhitespace(expression.charAt(i))) i++;
            int start = i;
            while (i < expression.length() && Character.isJavaIdentifierPart(expression.charAt(i))) i++;
            String member = expression.substring(start, i);
            while (i < expression.length() && Character.isWhitespace(expression.charAt(i))) i++;
            boolean call = i < expression.length() && expression.charAt(i) == '(';
            // The path so far, with whitespace removed, is checked against roots, so "event .
            // block" picks up the "event.block" type from roots.
            Type contextual = roots.get(expression.substring(0, i).replaceAll("\\s+", ""));
            if (!call && contextual != null) { type = contextual; continue; }
            int args = -1;
            if (call) {
                int end = closing(expression, i, '(', ')');
                if (end < 0) return null;
                // Angle brackets are turned into spaces so that comparisons inside arguments are
                // not counted as nesting levels.
                args = argumentCount(expression.substring(i + 1, end).replace('<', ' ').replace('>', ' '));
                i = end + 1;
            }
            // List.get returns the list's type argument instead of the erased Object.
            if (call && member.equals("get") && type instanceof ParameterizedType && List.class.isAssignableFrom(raw(type))) {
                type = element(type);
                continue;
            }
            Type next = null;
            // Matches name, kind and arity, with the arity parsed from the signature text. If
            // matching overloads disagree on the return type, the result is ambiguous and null is
            // returned. An unmatched member leaves next null, which ends the loop.
            for (Entry e : members(raw(type))) {
                if (!e.name().equals(member) || e.method() != call || call && argumentCount(e.signature().substring(e.signature().indexOf('(') + 1, e.signature().indexOf(')'))) != args) continue;
                if (next != null && !next.equals(e.type())) return null;
                next = e.type();
            }
            type = next;
        }
        return type;
    }

    private static Type element(Type type) {
        // Arrays give their component type. Other parameterized types give their first type
        // argument, so Map<K,V> yields K.
        Class<?> raw = raw(type); if (raw != null && raw.isArray()) return raw.getComponentType();
        if (type instanceof ParameterizedType p) return p.getActualTypeArguments()[0]; return null;
    }
    private static Class<?> raw(Type type) {
        if (type instanceof Class<?> c) return c;
        if (type instanceof ParameterizedType p) return raw(p.getRawType());
        // Wildcards and type variables reduce to their first bound.
        if (type instanceof WildcardType w) return raw(w.getUpperBounds()[0]);
        if (type instanceof TypeVariable<?> v) return raw(v.getBounds()[0]); return null;
    }
    /**
     * Strips package qualifiers and shows nested classes with dots, so
     * "java.util.List<noppes.npcs.api.IPos>" becomes "List<IPos>".
     */
    private static String label(Type type) { return type == null ? "?" : type.getTypeName().replaceAll("(?:[a-zA-Z_$][\\w$]*\\.)+", "").replace('$', '.'); }
    /**
     * Loads without running static initializers; a missing or broken class yields null.
     */
    private static Class<?> load(String name) { try { return Class.forName(name, false, ApiCompletion.class.getClassLoader()); } catch (ClassNotFoundException | LinkageError ignored) { return null; } }
    /**
     * Returns the index of the last non-whitespace character at or before i, or -1.
     */
    private static int skipSpace(String s, int i) { while (i >= 0 && Character.isWhitespace(s.charAt(i))) i--; return i; }
    private static String expressionBefore(String s, int dot) {
        // Walks back over identifiers, dots, spaces and balanced brackets, stopping at an
        // unmatched opener or other punctuation.
        int i = skipSpace(s, dot - 1), depth = 0;
        for (; i >= 0; i--) {
            char c = s.charAt(i);
            if (c == ')' || c == ']') depth++;
            else if (c == '(' || c == '[') { if (depth == 0) break; depth--; }
            else if (depth == 0 && !Character.isJavaIdentifierPart(c) && c != '.' && c != ' ' && c != '\t') break;
        }
        // Spaces are allowed in the walk, so a leading keyword can be captured; "return
        // event.player" becomes "event.player".
        return s.substring(i + 1, dot).trim().replaceFirst("^(?:return|throw|var|let|const)\\s+", "");
    }
    /**
     * Scans from the opener and returns the index of its matching closer, or -1 when unbalanced.
     */
    private static int closing(String s, int open, char o, char c) { int d = 0; for (int i = open; i < s.length(); i++) { if (s.charAt(i) == o) d++; if (s.charAt(i) == c && --d == 0) return i; } return -1; }
    /**
     * Counts commas at nesting depth 0 plus one: "a, f(b, c)" gives 2, and blank text gives 0.
     */
    private static int argumentCount(String raw) { if (raw.trim().isEmpty()) return 0; int n = 1, d = 0; for (char c : raw.toCharArray()) { if (c == '(' || c == '[' || c == '{' || c == '<') d++; if (c == ')' || c == ']' || c == '}' || c == '>') d--; if (c == ',' && d == 0) n++; } return n; }
}
