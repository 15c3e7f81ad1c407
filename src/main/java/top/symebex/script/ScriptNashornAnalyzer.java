/*
 * Parses script text with the Nashorn tree API, reached only through reflection, and offers
 * helpers to read the resulting tree. parse tries the context class loader first, then this
 * class's own loader. It collects diagnostics reported to a proxy listener plus any thrown parse
 * error, and returns the first loader's result that completes. If no loader gets that far, the
 * result is marked unavailable. The tree helpers find nodes and properties by interface simple
 * names and zero-argument getters, so callers pass node objects and getter names as plain strings.
 */
package top.symebex.script;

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

final class ScriptNashornAnalyzer {
    /**
     * available is false only when no loader reached the parser. tree is null when parsing threw.
     */
    record Result(boolean available, Object tree, List<ScriptDiagnostic> diagnostics) {
    }

    private ScriptNashornAnalyzer() {
    }

    static Result parse(String source) {
        ArrayList<ScriptDiagnostic> diagnostics = new ArrayList<>();
        for (ClassLoader loader : loaders()) {
            try {
                Class<?> parserType = Class.forName("org.openjdk.nashorn.api.tree.Parser", false, loader);
                Class<?> listenerType = Class.forName("org.openjdk.nashorn.api.tree.DiagnosticListener", false, loader);
                // The proxy answers report by recording a converted diagnostic. It gives
                // identity-based answers for toString, hashCode and equals, and null for anything
                // else.
                Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(),
                        new Class<?>[] { listenerType },
                        (proxy, method, args) -> {
                            if (method.getName().equals("report") && args != null && args.length == 1) {
                                diagnostics.add(fromDiagnostic(args[0], source));
                            }
                            if (method.getName().equals("toString")) {
                                return "SymeBexScriptCheckListener";
                            }
                            if (method.getName().equals("hashCode")) {
                                return System.identityHashCode(proxy);
                            }
                            if (method.getName().equals("equals")) {
                                return proxy == args[0];
                            }
                            return null;
                        });
                Object parser = parserType.getMethod("create", String[].class).invoke(null,
                        (Object) new String[] { "-strict" });
                // The parse overload is chosen by shape: three parameters starting with two
                // Strings. It is called with a script name, the source and the listener.
                Method parse = Arrays.stream(parserType.getMethods())
                        .filter(method -> method.getName().equals("parse")
                                && method.getParameterCount() == 3
                                && method.getParameterTypes()[0] == String.class
                                && method.getParameterTypes()[1] == String.class)
                        .findFirst()
                        .orElseThrow();
                Object tree = null;
                try {
                    tree = parse.invoke(parser, "<CNPC script check>", source, listener);
                } catch (InvocationTargetException error) {
                    addThrown(error.getCause(), source, diagnostics);
                }
                return new Result(true, tree, List.copyOf(diagnostics));
            } catch (ClassNotFoundException ignored) {
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            }
        }
        return new Result(false, null, List.of());
    }

    /**
     * Returns each tree node reachable from root in depth-first pre-order, each node once by
     * identity. The list is empty when root is null.
     */
    static List<Object> nodes(Object root) {
        if (root == null) {
            return List.of();
        }
        ArrayList<Object> nodes = new ArrayList<>();
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        walk(root, nodes, seen);
        return nodes;
    }

    /**
     * Matching by interface simple name lets callers test node kinds without referring to Nashorn
     * types.
     */
    static boolean is(Object node, String interfaceName) {
        return node != null && interfaces(node.getClass()).stream()
                .anyMatch(type -> type.getSimpleName().equals(interfaceName));
    }

    /**
     * Calls the first zero-argument method with this name on the node's interfaces, in the order
     * interfaces() yields them. A missing method or a failing call gives null.
     */
    static Object get(Object node, String name) {
        if (node == null) {
            return null;
        }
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
        return result instanceof List<?> values ? values : List.of();
    }

    static String kind(Object node) {
        Object kind = get(node, "getKind");
        return kind == null ? "" : kind.toString();
    }

    static int start(Object node) {
        Object value = get(node, "getStartPosition");
        // A negative or missing start position becomes 0.
        return value instanceof Number number ? (int) Math.max(0, number.longValue()) : 0;
    }

    static int end(Object node, int sourceLength) {
        Object value = get(node, "getEndPosition");
        // The end is clamped to lie between start and sourceLength. Without an end position it
        // equals the start.
        return value instanceof Number number ? (int) Math.max(start(node),
                Math.min(sourceLength, number.longValue())) : start(node);
    }

    static String identifier(Object node) {
        Object name = get(node, "getName");
        // getName may return the name string directly or an object whose own getName is read one
        // level deeper. The result is "" if neither gives a value.
        Object value = name instanceof String ? name : get(name, "getName");
        return value == null ? "" : value.toString();
    }

    private static void walk(Object node, List<Object> nodes, Set<Object> seen) {
        if (node == null || !seen.add(node)) {
            return;
        }
        nodes.add(node);
        for (Class<?> type : interfaces(node.getClass())) {
            for (Method method : type.getMethods()) {
                // Every no-argument get or is method is treated as a possible child. Tree values
                // are followed, iterables are searched element by element, and other values are
                // ignored.
                if (method.getParameterCount() != 0
                        || (!method.getName().startsWith("get") && !method.getName().startsWith("is"))) {
                    continue;
                }
                // A getter that throws only skips that child.
                try {
                    Object child = method.invoke(node);
                    if (child instanceof Iterable<?> values) {
                        for (Object value : values) {
                            if (isTree(value)) {
                                walk(value, nodes, seen);
                            }
                        }
                    } else if (isTree(child)) {
                        walk(child, nodes, seen);
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        }
    }

    private static boolean isTree(Object value) {
        return value != null && interfaces(value.getClass()).stream()
                .anyMatch(type -> type.getSimpleName().equals("Tree"));
    }

    /**
     * Gathers the interfaces of the class and each superclass, including inherited ones, without
     * duplicates and in discovery order. The classes themselves are not included.
     */
    private static Set<Class<?>> interfaces(Class<?> type) {
        Set<Class<?>> found = new LinkedHashSet<>();
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            collect(current, found);
        }
        return found;
    }

    private static void collect(Class<?> type, Set<Class<?>> found) {
        for (Class<?> contract : type.getInterfaces()) {
            if (found.add(contract)) {
                collect(contract, found);
            }
        }
    }

    private static List<ClassLoader> loaders() {
        ArrayList<ClassLoader> loaders = new ArrayList<>();
        // The context loader comes first. The own loader is added only when it is a different one.
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (context != null) {
            loaders.add(context);
        }
        ClassLoader own = ScriptNashornAnalyzer.class.getClassLoader();
        if (own != null && !loaders.contains(own)) {
            loaders.add(own);
        }
        return loaders;
    }

    private static ScriptDiagnostic fromDiagnostic(Object diagnostic, String source) {
        long line = number(diagnostic, "getLineNumber", 0);
        long column = number(diagnostic, "getColumnNumber", 0);
        long position = number(diagnostic, "getPosition", -1);
        String kind = String.valueOf(invoke(diagnostic, "getKind"));
        String message = String.valueOf(invoke(diagnostic, "getMessage"));
        // getPosition is used when it is non-negative, capped at the text length. Otherwise the
        // 1-based line and column are converted.
        int offset = position >= 0 ? (int) Math.min(source.length(), position) : offset(source, (int) line, (int) column);
        // The hint marks unsupported syntax when the error's line uses it, and a bad function when
        // the message mentions "function". Otherwise it is the general syntax key.
        String key = isUnsupported(source, offset) ? "symebex.script.unsupported_syntax"
                : message.toLowerCase(Locale.ROOT).contains("function") ? "symebex.script.invalid_function"
                : "symebex.script.syntax";
        // Only a WARNING kind becomes WARN; every other kind is an error.
        ScriptDiagnostic.Severity severity = kind.equalsIgnoreCase("WARNING")
                ? ScriptDiagnostic.Severity.WARN : ScriptDiagnostic.Severity.ERROR;
        return make(source, offset, key, message, severity);
    }

    private static void addThrown(Throwable error, String source, List<ScriptDiagnostic> diagnostics) {
        // For a null error every getter falls back, giving offset 0 and the message "Syntax
        // error".
        int line = (int) number(error, "getLineNumber", 0);
        int column = (int) number(error, "getColumnNumber", 0);
        int position = (int) number(error, "getPosition", -1);
        String message = error == null ? "Syntax error" : String.valueOf(error.getMessage());
        int offset = position >= 0 ? Math.min(source.length(), position) : offset(source, line, column);
        String key = isUnsupported(source, offset) ? "symebex.script.unsupported_syntax"
                : message.toLowerCase(Locale.ROOT).contains("function") ? "symebex.script.invalid_function"
                : "symebex.script.syntax";
        ScriptDiagnostic result = make(source, offset, key, message, ScriptDiagnostic.Severity.ERROR);
        // The error is skipped when the listener already reported one at the same line and column
        // with the same hint key.
        if (diagnostics.stream().noneMatch(existing -> existing.line == result.line
                && existing.column == result.column && existing.hintKey.equals(result.hintKey))) {
            diagnostics.add(result);
        }
    }

    /**
     * Unlike get, this also searches the concrete class.
     */
    private static Object invoke(Object object, String name) {
        if (object == null) {
            return null;
        }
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

    /**
     * Returns fallback when the getter is missing, fails or gives a non-number.
     */
    private static long number(Object object, String method, long fallback) {
        Object value = invoke(object, method);
        return value instanceof Number number ? number.longValue() : fallback;
    }

    private static int offset(String source, int line, int column) {
        if (line < 1) {
            return 0;
        }
        int start = 0;
        for (int current = 1; current < line; ++current) {
            int newline = source.indexOf('\n', start);
            if (newline < 0) {
                return source.length();
            }
            start = newline + 1;
        }
        return Math.min(source.length(), start + Math.max(0, column - 1));
    }

    private static boolean isUnsupported(String source, int offset) {
        // The line holding the offset is cut from the masked text, so tokens inside strings and
        // comments do not match. For "a\nb?.c" and offset 3 the line is "b?.c", which matches the
        // ?. pattern.
        int lineStart = source.lastIndexOf('\n', Math.max(0, Math.min(source.length(), offset)) - 1) + 1;
        int lineEnd = source.indexOf('\n', Math.max(0, Math.min(source.length(), offset)));
        String line = ScriptLexical.mask(source).substring(lineStart,
                lineEnd < 0 ? source.length() : lineEnd);
        // Looks for constructs such as optional chaining, nullish operators, logical assignment,
        // arrows, spread, let and const, destructuring declarations, default parameters, class and
        // module keywords, async and await, BigInt suffixes and numeric separators.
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
        for (int i = 0; i < bounded; ++i) {
            if (source.charAt(i) == '\n') {
                ++line;
                lineStart = i + 1;
            }
        }
        // Line and column come from counting newlines up to the clamped offset. The highlight is
        // one character, or zero when the offset sits on whitespace or at the end of the text.
        int length = bounded < source.length() && !Character.isWhitespace(source.charAt(bounded)) ? 1 : 0;
        return new ScriptDiagnostic(line, bounded - lineStart + 1, ScriptDiagnostic.hash(source),
                message, key, message, length, severity);
    }
}
