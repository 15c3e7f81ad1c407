/*
 * Routes editor features (highlighting, new-hook templates and completion help) to an optional
 * provider registered under a resolved language id. Each public call resolves the language, looks
 * up the provider in an immutable map that is swapped on each change, and validates what the
 * provider returns. When a provider throws an exception or linkage error, the call logs it and
 * falls back to an empty result. A revision counter changes on each register and unregister.
 */
package top.symebex.api.script;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.LoggerFactory;

/** Optional language editor helpers. */
public final class ScriptEditorApi {
    private ScriptEditorApi() {
    }

    public enum HighlightKind {
        KEYWORD, STRING, COMMENT, NUMBER, TYPE, FUNCTION, GLOBAL, LITERAL, OPERATOR
    }

    public record HighlightSpan(int offset, int length, HighlightKind kind) {
    }

    public record EditorSource(String text, String effectiveLanguage, String contextId,
                               List<ScriptMetadataApi.HookDescriptor> hooks) {
        public EditorSource {
            Objects.requireNonNull(text);
            Objects.requireNonNull(effectiveLanguage);
            Objects.requireNonNull(contextId);
            hooks = List.copyOf(hooks);
        }
    }

    /**
     * Every method has a default, so a provider overrides only what it supports; the defaults give
     * no highlighting, an empty template and empty help.
     */
    public interface LanguageEditorProvider {
        default List<HighlightSpan> highlight(EditorSource source) {
            return List.of();
        }

        default String hookTemplate(ScriptMetadataApi.HookDescriptor hook) {
            return "";
        }

        default ApiText completionHelp() {
            return ApiText.literal("");
        }
    }

    /**
     * Keys are language ids of the form namespace:path, which lookups reach through
     * ScriptLanguageApi.resolve.
     */
    private static volatile Map<String, LanguageEditorProvider> providers = Map.of();
    private static volatile long revision;

    public static synchronized void register(String languageId, LanguageEditorProvider provider) {
        if (languageId == null || !languageId.matches("[a-z0-9_.-]+:[a-z0-9_.-]+")) {
            throw new IllegalArgumentException("languageId");
        }
        HashMap<String, LanguageEditorProvider> updated = new HashMap<>(providers);
        updated.put(languageId, Objects.requireNonNull(provider));
        providers = Map.copyOf(updated);
        revision++;
    }

    public static synchronized void unregister(String languageId) {
        // Bumps the revision on every call, whether or not the id was present.
        HashMap<String, LanguageEditorProvider> updated = new HashMap<>(providers);
        updated.remove(languageId);
        providers = Map.copyOf(updated);
        revision++;
    }

    public static long revision() {
        return revision;
    }

    public static boolean hasProvider(String language) {
        return providers.containsKey(ScriptLanguageApi.resolve(language));
    }

    public static Optional<List<HighlightSpan>> highlight(EditorSource source) {
        LanguageEditorProvider provider = providers.get(ScriptLanguageApi.resolve(source.effectiveLanguage()));
        if (provider == null) {
            return Optional.empty();
        }
        try {
            List<HighlightSpan> spans = List.copyOf(provider.highlight(source));
            // Spans must be sorted and must not overlap: each offset must be at or after the
            // previous span's end. For example, (0,5) followed by (5,3) passes, but (0,5) followed
            // by (4,2) throws and discards all highlighting.
            int end = 0;
            for (HighlightSpan span : spans) {
                if (span.kind() == null || span.offset() < end || span.length() < 0
                        || span.offset() > source.text().length()
                        || span.length() > source.text().length() - span.offset()) {
                    throw new IllegalArgumentException("unsorted/overlapping/out-of-source highlight");
                }
                end = span.offset() + span.length();
            }
            return Optional.of(spans);
        } catch (RuntimeException | LinkageError failure) {
            failed(source.effectiveLanguage(), "highlight", failure);
            return Optional.empty();
        }
    }

    public static String hookTemplate(String language,
                                      ScriptMetadataApi.HookDescriptor hook) {
        LanguageEditorProvider provider = providers.get(ScriptLanguageApi.resolve(language));
        if (provider == null) {
            // Without a provider, a language with built-in checks gets a JavaScript function
            // skeleton taking an event parameter; any other language gets just the hook name.
            return ScriptCompletionApi.usesBuiltinChecks(language)
                    ? "function " + hook.name() + "(event) {\n\n}\n" : hook.name();
        }
        try {
            String template = Objects.requireNonNull(provider.hookTemplate(hook));
            // A template containing a CR is rejected as a whole and falls back to an empty string.
            if (template.indexOf('\r') >= 0) {
                throw new IllegalArgumentException("template must use LF");
            }
            return template;
        } catch (RuntimeException | LinkageError failure) {
            failed(language, "template", failure);
            return "";
        }
    }

    public static ApiText completionHelp(String language) {
        LanguageEditorProvider provider = providers.get(ScriptLanguageApi.resolve(language));
        if (provider == null) {
            return ApiText.literal("");
        }
        try {
            return Objects.requireNonNull(provider.completionHelp());
        } catch (RuntimeException | LinkageError failure) {
            failed(language, "help", failure);
            return ApiText.literal("");
        }
    }

    private static void failed(String language, String operation, Throwable failure) {
        // The throwable is passed as the last argument, so SLF4J logs its stack trace after
        // filling the two placeholders.
        LoggerFactory.getLogger("symebex.script").warn(
                "Editor provider {} failed: {}", ScriptLanguageApi.resolve(language), operation, failure);
    }
}
