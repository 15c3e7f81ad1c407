/*
 * Registers script languages and looks them up by id or alias, mostly by handing each call to
 * ScriptLanguageRuntime. The descriptor record checks and normalizes its fields when it is built,
 * so every registered descriptor is already valid. The resolve and engineName lookups fall back to
 * the caller's own string when no language matches, while extension leaves that choice to the
 * runtime.
 */
package top.symebex.api.script;

import bin.symebex.script.ScriptLanguageRuntime;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;

public final class ScriptLanguageApi {
    public record LanguageDescriptor(String id, String engineName, Set<String> aliases,
                                     String extension, ApiText displayName, ApiText description) {
        /**
         * Besides the id check, the engine name is stripped and the extension is lowercased after
         * its pattern check. For example, ".JS" passes and is stored as ".js", while "js" without
         * a leading dot is rejected.
         */
        public LanguageDescriptor {
            // Ids are namespace:path in lowercase, such as "symebex:js". Uppercase letters or a
            // missing colon are rejected.
            if (id == null || !id.matches("[a-z0-9_.-]+:[a-z0-9_.-]+")) throw new IllegalArgumentException("language id");
            if (engineName == null || engineName.isBlank()) throw new IllegalArgumentException("engineName");
            engineName = engineName.strip();
            // Set.copyOf throws NullPointerException for a null alias set or a null alias, and
            // keeps only one copy of duplicate aliases.
            aliases = Set.copyOf(aliases);
            if (aliases.stream().anyMatch(String::isBlank)) throw new IllegalArgumentException("aliases");
            if (extension == null || !extension.matches("\\.[a-zA-Z0-9_.-]+")) throw new IllegalArgumentException("extension");
            extension = extension.toLowerCase(Locale.ROOT);
            Objects.requireNonNull(displayName, "displayName");
            Objects.requireNonNull(description, "description");
        }
    }

    private ScriptLanguageApi() {}

    public static void register(LanguageDescriptor descriptor, ScriptEngineFactory factory,
                                Consumer<ScriptEngine> onClose) {
        // All three arguments are null-checked here, before the runtime sees them.
        ScriptLanguageRuntime.register(Objects.requireNonNull(descriptor), Objects.requireNonNull(factory), Objects.requireNonNull(onClose));
    }

    public static Optional<LanguageDescriptor> find(String idOrAlias) {
        return ScriptLanguageRuntime.find(idOrAlias);
    }

    public static List<LanguageDescriptor> languages() {
        return ScriptLanguageRuntime.languages();
    }

    public static String resolve(String idOrAlias) {
        // A name that matches nothing comes back unchanged, so resolve("foo") returns "foo" when
        // no such language exists. A null that matches nothing becomes an empty string.
        return find(idOrAlias).map(LanguageDescriptor::id).orElse(idOrAlias == null ? "" : idOrAlias);
    }

    public static String engineName(String idOrAlias) {
        // Uses the same fallback as resolve, so an unknown name is returned as if it were the
        // engine name.
        return find(idOrAlias).map(LanguageDescriptor::engineName).orElse(idOrAlias == null ? "" : idOrAlias);
    }

    public static String extension(String idOrAlias) {
        // Unlike the two methods above, this adds no fallback of its own.
        return ScriptLanguageRuntime.extension(idOrAlias);
    }
}
