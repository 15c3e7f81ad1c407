/*
 * Parses script source with a Nashorn parser located by reflection at runtime, so no Nashorn type
 * is linked at compile time. parse tries the thread context loader and then this class's own
 * loader. It collects diagnostics from a proxy listener and from any error the parser throws, and
 * reports an unavailable result when no loader yields a working parser. The tree helpers recognise
 * nodes only by the simple names of their interfaces and read them through zero-argument getters.
 * Each diagnostic is placed at a source offset, given a hint key and turned into a 1-based line
 * and column.
 */
package bin.symebex.script;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Reflective Nashorn adapter; the parser is only looked up at runtime. */
final class ScriptNashornAnalyzer {
    /**
     * available is false only when no loader produced a working parser; if the parser throws,
     * available is still true but tree is null.
     */
    record Result(boolean available, Object tree, List<ScriptDiagnostic> diagnostics) {}

    private ScriptNashornAnalyzer() {}

    static Result parse(String source) {
        ArrayList<ScriptDiagnostic> diagnostics = new ArrayList<>();
        // The first loader whose lookups and calls all succeed decides the result; any failure
        // inside a loader moves on to the next one.
        for (ClassLoader loader : loaders()) {
            try {
                Class<?> parserType = Class.forName("org.openjdk.nashorn.api.tree.Parser", false, loader);
                Class<?> listenerType = Class.forName(
                        "org.openjdk.nashorn.api.tree.DiagnosticListener", false, loader);
                // The proxy implements the listener interface: each single-argument report call is
                // converted and appended, the Object methods get identity-based answers, and every
                // other method returns null.
                Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType},
                        (proxy, method, arguments) -> {
                    if (method.getName().equals("report") && arguments != null && arguments.length == 1) {
                        diagnostics.add(fromDiagnostic(arguments[0], source));
                    }
                    if (method.getName().equals("toString")) return "SymeBexScriptCheckListener";
                    if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                    if (method.getName().equals("equals")) return proxy == arguments[0];
                    return null;
                });
                // create takes a String varargs array, so the array is cast to Object to pass it
                // as that single argument instead of having invoke spread it.
                Object parser = parserType.getMethod("create", String[].class).invoke(null, (Object) new String[]{"-strict"});
                // The parse overload is picked by shape: three parameters with name and source as
                // Strings, leaving the third for the listener. If none matches, orElseThrow throws
                // and the next loader is tried.
                Method parse = Arrays.stream(parserType.getMethods()).filter(method -> method.getName().equals("parse")
                        && method.getParameterCount() == 3 && method.getParameterTypes()[0] == String.class
                        && method.getParameterTypes()[1] == String.class).findFirst().orElseThrow();
                Object tree = null;
                // A parser that throws instead of reporting still yields a result: the wrapped
                // cause becomes a diagnostic and tree stays null.
                try {
                    tree = parse.invoke(parser, "<CNPC script check>", source, listener);
                } catch (InvocationTargetException error) {
                    addThrown(error.getCause(), source, diagnostics);
                }
                return new Result(true, tree, List.copyOf(diagnostics));
            } catch (ClassNotFoundException ignored) {
                // Nashorn is not visible from this loader; try the next one.
            } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
                // Incompatible Nashorn in this loader; try the next one.
            }
        }
        return new Result(false, null, List.of());
    }

    /**
     * Returns the root first and then its descendants depth-first; the identity set keeps a node
     * that is reached twice, or through a cycle, from being listed again.
     */
    static List<Object> nodes(Object root) {
        if (root == null) return List.of();
        ArrayList<Object> nodes = new ArrayList<>();
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        walk(root, nodes, seen);
        return nodes;
    }

    /**
     * The simple name is checked against every interface of the class and its superclasses,
     * including inherited superinterfaces.
     */
    static boolean is(Object node, String interfaceName) {
        return node != null && interfaces(node.getClass()).stream()
                .anyMatch(type -> type.getSimpleName().equals(interfaceName));
    }

    /**
     * Only methods declared on interfaces are searched; the first zero-argument match is invoked,
     * and a failed call returns null just like a missing getter.
     */
    static Object get(Object node, String name) {
        if (node == null) return null;
        for (Class<?> type : interfaces(node.getClass())) {
            for (Method method : type.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 0) {
                    try {
                        return method.invoke(node);
                    } catch (ReflectiveOperationException | RuntimeException ignored) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    static List<?> list(Object node, String name) {
        Object result = get(node, name);
        // A missing getter, a null result or any non-List value all become an empty list.
        return result instanceof List<?> values ? values : List.of();
    }

    static String kind(Object node) {
        Object kind = get(node, "getKind");
        return kind == null ? "" : kind.toString();
    }

    static int start(Object node) {
        Object value = get(node, "getStartPosition");
        // A missing or non-numeric position gives 0, and negative positions are clamped to 0.
        return value instanceof Number number ? (int) Math.max(0, number.longValue()) : 0;
    }

    static int end(Object node, int sourceLength) {
        Object value = get(node, "getEndPosition");
        // The end is clamped between the node's start and the source length. With start 5 and
        // length 120, an end of 200 gives 120, an end of 3 gives 5, and a missing end gives 5, an
        // empty span.
        return value instanceof Number number
                ? (int) Math.max(start(node), Math.min(sourceLength, number.longValue()))
                : start(node);
    }

    static String identifier(Object node) {
        Object name = get(node, "getName");
        // getName may return the name string itself or another object; in that case that object's
        // own getName supplies the text.
        Object value = name instanceof String ? name : get(name, "getName");
        return value == null ? "" : value.toString();
    }

    /**
     * Children come from every zero-argument getter whose name starts with get or is. Iterable
     * results are scanned element by element, and only values implementing an interface named Tree
     * are followed, so plain values such as strings and positions are never listed.
     */
    private static void walk(Object node, List<Object> nodes, Set<Object> seen) {
        if (node == null || !seen.add(node)) return;
        nodes.add(node);
        for (Class<?> type : interfaces(node.getClass())) {
            for (Method method : type.getMethods()) {
                if (method.getParameterCount() != 0 || (!method.getName().startsWith("get")
                        && !method.getName().startsWith("is"))) continue;
                try {
                    Object child = method.invoke(node);
                    if (child instanceof Iterable<?> values) {
                        for (Object value : values) if (isTree(value)) walk(value, nodes, seen);
                    } else if (isTree(child)) {
                        walk(child, nodes, seen);
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                    // Skip an unreadable branch and keep scanning.
                }
            }
        }
    }

    private static boolean isTree(Object value) {
        return value != null && interfaces(value.getClass()).stream()
                .anyMatch(type -> type.getSimpleName().equals("Tree"));
    }

    /**
     * Walks the superclass chain and recurses into superinterfaces; the LinkedHashSet drops
     * repeats and keeps first-seen order, and invoke relies on the returned set being mutable.
     */
    private static Set<Class<?>> interfaces(Class<?> type) {
        Set<Class<?>> found = new LinkedHashSet<>();
        for (Class<?> current = type; current != null; current = current.getSuperclass()) collect(current, found);
        return found;
    }

    private static void collect(Class<?> type, Set<Class<?>> found) {
        for (Class<?> contract : type.getInterfaces()) {
            if (found.add(contract)) collect(contract, found);
        }
    }

    /**
     * The context loader comes first, and this class's loader is added only if it differs; null
     * loaders are skipped, so an empty list makes parse report Nashorn as unavailable.
     */
    private static List<ClassLoader> loaders() {
        ArrayList<ClassLoader> loaders = new ArrayList<>();
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (context != null) loaders.add(context);
        ClassLoader own = ScriptNashornAnalyzer.class.getClassLoader();
        if (own != null && !loaders.contains(own)) loaders.add(own);
        return loaders;
    }

    private static ScriptDiagnostic fromDiagnostic(Object diagnostic, String source) {
        long line = number(diagnostic, "getLineNumber", 0);
        long column = number(diagnostic, "getColumnNumber", 0);
        long position = number(diagnostic, "getPosition", -1);
        String kind = String.valueOf(invoke(diagnostic, "getKind"));
        String message = String.valueOf(invoke(diagnostic, "getMessage"));
        // A non-negative position is used directly, capped at the source length; otherwise line
        // and column are converted.
        int offset = position >= 0 ? (int) Math.min(source.length(), position)
                : offset(source, (int) line, (int) column);
        // unsupported_syntax wins when the offending line uses newer syntax, then invalid_function
        // when the message mentions function in any case, else the plain syntax key.
        String key = isUnsupported(source, offset) ? "symebex.script.unsupported_syntax"
                : message.toLowerCase(Locale.ROOT).contains("function") ? "symebex.script.invalid_function"
                : "symebex.script.syntax";
        // Only a kind reading WARNING in any case becomes WARN, so a missing kind, printed as
        // null, stays ERROR.
        ScriptDiagnostic.Severity severity = kind.equalsIgnoreCase("WARNING")
                ? ScriptDiagnostic.Severity.WARN : ScriptDiagnostic.Severity.ERROR;
        return make(source, offset, key, message, severity);
    }

    /**
     * Classified like listener diagnostics but always an ERROR; a null error gives the message
     * Syntax error and fallback positions.
     */
    private static void addThrown(Throwable error, String source, List<ScriptDiagnostic> diagnostics) {
        // The thrown parser error is read reflectively, like the listener's diagnostics.
        int line = (int) number(error, "getLineNumber", 0);
        int column = (int) number(error, "getColumnNumber", 0);
        int position = (int) number(error, "getPosition", -1);
        String message = error == null ? "Syntax error" : String.valueOf(error.getMessage());
        int offset = position >= 0 ? Math.min(source.length(), position) : offset(source, line, column);
        String key = isUnsupported(source, offset) ? "symebex.script.unsupported_syntax"
                : message.toLowerCase(Locale.ROOT).contains("function") ? "symebex.script.invalid_function"
                : "symebex.script.syntax";
        ScriptDiagnostic result = make(source, offset, key, message, ScriptDiagnostic.Severity.ERROR);
        // Added only if no diagnostic already has the same line, column and hint key, so a parser
        // that both reports and throws yields one entry.
        if (diagnostics.stream().noneMatch(existing -> existing.line == result.line
                && existing.column == result.column && existing.hintKey.equals(result.hintKey)))
            diagnostics.add(result);
    }

    /**
     * Unlike get, this also finds getters declared only on the class; reflective failures become
     * null.
     */
    private static Object invoke(Object object, String name) {
        if (object == null) return null;
        Set<Class<?>> types = interfaces(object.getClass());
        // Thrown parser errors declare their getters on the class itself, not on an interface, so
        // the class is tried last.
        types.add(object.getClass());
        for (Class<?> type : types) {
            for (Method method : type.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 0) {
                    try {
                        return method.invoke(object);
                    } catch (ReflectiveOperationException ignored) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    private static long number(Object object, String method, long fallback) {
        Object value = invoke(object, method);
        // A missing getter or a non-numeric value gives the fallback.
        return value instanceof Number number ? number.longValue() : fallback;
    }

    private static int offset(String source, int line, int column) {
        if (line < 1) return 0;
        int start = 0;
        for (int current = 1; current < line; current++) {
            int newline = source.indexOf('\n', start);
            if (newline < 0) return source.length();
            start = newline + 1;
        }
        return Math.min(source.length(), start + Math.max(0, column - 1));
    }

    /**
     * Tests the line holding the offset for newer forms: optional chaining, nullish and logical
     * assignment operators, arrows, spread, template literals, default parameters, let or const,
     * destructuring declarations, class, module and async keywords, BigInt literals and numeric
     * separators.
     */
    private static boolean isUnsupported(String source, int offset) {
        // Line bounds are found in the raw source and then used to cut the masked text; an offset
        // of 0 searches from -1, finds nothing and starts the line at 0.
        int lineStart = source.lastIndexOf('\n', Math.max(0, Math.min(source.length(), offset)) - 1) + 1;
        int lineEnd = source.indexOf('\n', Math.max(0, Math.min(source.length(), offset)));
        String line = ScriptLexical.mask(source).substring(lineStart, lineEnd < 0 ? source.length() : lineEnd);
        return line.matches("(?s).*(\\?\\.|\\?\\?|\\?\\?=|&&=|\\|\\|=|=>|\\.\\.\\.|`|"
                + "\\bfunction\\b\\s*[^\\s(]*\\([^)]*=|\\b(?:let|const)\\s+[$_\\p{L}]|"
                + "\\b(?:var|let|const)\\s+[\\[{]|\\b(?:class|import|export|async|await)\\b|"
                + "\\d[\\d_]*n\\b|\\d_\\d).*");
    }

    private static ScriptDiagnostic make(String source, int offset, String key, String message,
                                         ScriptDiagnostic.Severity severity) {
        int bounded = Math.max(0, Math.min(source.length(), offset));
        int line = 1;
        int lineStart = 0;
        for (int i = 0; i < bounded; i++) if (source.charAt(i) == '\n') {
            line++;
            lineStart = i + 1;
        }
        int length = bounded < source.length() && !Character.isWhitespace(source.charAt(bounded)) ? 1 : 0;
        return new ScriptDiagnostic(line, bounded - lineStart + 1,
                ScriptDiagnostic.hash(source), message, key, message, length, severity);
    }
}
