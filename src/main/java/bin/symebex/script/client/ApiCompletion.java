/*
 * Converts the core completion results into this package's records: complete keeps the core start
 * offset and converts its entries, hint and members convert entry lists, and runtimeWrapper passes
 * the core result through unchanged. Each converted list is built with stream toList, so callers
 * receive an unmodifiable list.
 */
package bin.symebex.script.client;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Client-side copy of the core completion API. Every method delegates to
 * bin.symebex.script.ApiCompletion and copies each core entry field by field into this package's
 * Entry record.
 */
public final class ApiCompletion {
    private ApiCompletion() {}

    public record Entry(String name, String insert, String signature, Type type, boolean method) {}

    public record Result(int start, List<Entry> entries) {}

    public static Result complete(String text, int cursor, String context, List<String> hooks) {
        var result = bin.symebex.script.ApiCompletion.complete(text, cursor, context, hooks);
        return new Result(result.start(), result.entries().stream().map(ApiCompletion::entry).toList());
    }

    public static List<Entry> hint(String text, int cursor, String context) {
        return bin.symebex.script.ApiCompletion.hint(text, cursor, context).stream().map(ApiCompletion::entry).toList();
    }

    public static List<Entry> members(Class<?> owner) {
        return bin.symebex.script.ApiCompletion.members(owner).stream().map(ApiCompletion::entry).toList();
    }

    public static Class<?> runtimeWrapper(Class<?> owner) {
        return bin.symebex.script.ApiCompletion.runtimeWrapper(owner);
    }

    /**
     * Copies the five components one to one, so any component added to the core Entry has to be
     * added to this record and this mapping as well.
     */
    private static Entry entry(bin.symebex.script.ApiCompletion.Entry entry) {
        return new Entry(entry.name(), entry.insert(), entry.signature(), entry.type(), entry.method());
    }
}
