/*
 * Holds either a literal string or a translation key with string arguments, and is built through
 * the two factory methods.
 */
package top.symebex.api.script;

import java.util.List;
import java.util.Objects;

/** Plain value or Minecraft translation key. */
public record ApiText(String value, boolean translatable, List<String> arguments) {
    public ApiText {
        Objects.requireNonNull(value, "value");
        // Copies the arguments into an immutable list, so a null list or a null element throws
        // here.
        arguments = List.copyOf(arguments);
    }

    public static ApiText literal(String value) {
        return new ApiText(value, false, List.of());
    }

    public static ApiText translatable(String key, String... arguments) {
        return new ApiText(key, true, List.of(arguments));
    }
}
