/*
 * Produces completion suggestions and signature hints for script text, either from the built-in
 * JavaScript profile or from providers registered per language under a set of aliases. complete
 * maps the request language to an engine name, finds the profile whose aliases match it, and runs
 * the built-in ApiCompletion when that profile asks for it. It then hands that result to the
 * registered provider and validates what the provider returns. Registrations sit in an immutable
 * map that is swapped under synchronization, with a revision counter bumped on each change. The
 * same profile lookup also tells ScriptCheckApi whether built-in checks apply.
 */
package top.symebex.api.script;

import bin.symebex.script.ApiCompletion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** Completion for the built-in JavaScript profile and explicitly registered languages. */
public final class ScriptCompletionApi {
    private ScriptCompletionApi() {
    }

    /**
     * Aliases are stored normalized; a set that is empty, or that holds an alias which normalizes
     * to an empty string, is rejected.
     */
    public record Language(Set<String> aliases, boolean builtinCompletion, boolean builtinChecks,
                           String helpText) {
        public Language {
            Objects.requireNonNull(aliases, "aliases");
            aliases = aliases.stream().map(ScriptCompletionApi::normalize)
                    .collect(Collectors.toUnmodifiableSet());
            if (aliases.isEmpty() || aliases.contains("")) {
                throw new IllegalArgumentException("aliases");
            }
            Objects.requireNonNull(helpText, "helpText");
        }
    }

    /**
     * The cursor is clamped into 0..text length, e.g. -4 becomes 0 and 99 becomes 10 on a
     * 10-character text; a null context falls back to "NpcEvent".
     */
    public record Request(String text, int cursor, String language, String context,
                          List<String> hooks, boolean explicit) {
        public Request {
            text = text == null ? "" : text;
            cursor = Math.max(0, Math.min(text.length(), cursor));
            language = language == null ? "" : language;
            context = context == null ? "NpcEvent" : context;
            hooks = hooks == null ? List.of() : List.copyOf(hooks);
        }
    }

    /**
     * Replaces text[start, end) with insertText; caret is a position inside insertText, and the
     * built-in suggestions set it to the end of the inserted text.
     */
    public record Suggestion(String label, String insertText, String detail,
                             int start, int end, int caret) {
        public Suggestion {
            Objects.requireNonNull(label, "label");
            Objects.requireNonNull(insertText, "insertText");
            Objects.requireNonNull(detail, "detail");
        }
    }

    /**
     * error stays empty on success; complete fills it with the provider's exception class name
     * when the provider fails.
     */
    public record Result(List<Suggestion> suggestions, List<String> signatures, String error) {
        public Result {
            suggestions = List.copyOf(suggestions);
            signatures = List.copyOf(signatures);
            Objects.requireNonNull(error, "error");
        }

        public Result(List<Suggestion> suggestions, List<String> signatures) {
            this(suggestions, signatures, "");
        }
    }

    public record Member(String name, String insertText, String signature,
                         String typeName, boolean method) {
    }

    /**
     * Receives the request already mapped to its engine name, together with the built-in result,
     * which is empty unless the profile enables built-in completion. Whatever it returns replaces
     * the built-in result.
     */
    @FunctionalInterface
    public interface Provider {
        Result complete(Request request, Result builtin);
    }

    private record Registration(Language language, Provider provider) {
    }

    private static final Pattern ID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_.-]+");
    /**
     * A fallback profile used only when no registered language claims the alias; it enables both
     * built-in completion and built-in checks.
     */
    private static final Language ES5 = new Language(Set.of(
            "javascript", "js", "ecmascript", "nashorn", "javascript es5",
            "js es5", "ecmascript 5", "ecmascript 5.1"),
            true, true, "");
    /**
     * Synchronized writers replace this map whole, and readers take the current snapshot without
     * locking.
     */
    private static volatile Map<String, Registration> registrations = Map.of();
    /**
     * Incremented on each register, and on each unregister that actually removes an entry.
     */
    private static volatile long revision;

    public static synchronized void register(String id, Language language, Provider provider) {
        if (id == null || !ID.matcher(id).matches()) {
            throw new IllegalArgumentException("id");
        }
        Objects.requireNonNull(language, "language");
        Objects.requireNonNull(provider, "provider");
        // An alias may belong to only one id; re-registering the same id may change its own
        // aliases freely.
        for (Map.Entry<String, Registration> entry : registrations.entrySet()) {
            if (!entry.getKey().equals(id)
                    && entry.getValue().language.aliases().stream().anyMatch(language.aliases()::contains)) {
                throw new IllegalArgumentException("Language alias already owned by " + entry.getKey());
            }
        }
        // Copy-on-write: readers that already hold the old map keep a consistent view while the
        // new one is built.
        LinkedHashMap<String, Registration> updated = new LinkedHashMap<>(registrations);
        updated.put(id, new Registration(language, provider));
        registrations = Map.copyOf(updated);
        revision++;
    }

    public static synchronized void unregister(String id) {
        if (id != null && registrations.containsKey(id)) {
            LinkedHashMap<String, Registration> updated = new LinkedHashMap<>(registrations);
            updated.remove(id);
            registrations = Map.copyOf(updated);
            revision++;
        }
    }

    /**
     * Returns the key set of the snapshot current at the time of the call, which later
     * registrations do not change.
     */
    public static Set<String> registeredIds() {
        return registrations.keySet();
    }

    public static long revision() {
        return revision;
    }

    /**
     * A registered language takes precedence over the built-in ES5 profile for the same alias, and
     * an unknown name gives null.
     */
    public static Language language(String name) {
        String alias = normalize(name);
        Registration registered = find(alias);
        return registered != null ? registered.language : ES5.aliases().contains(alias) ? ES5 : null;
    }

    public static boolean supports(String language) {
        return language(language) != null;
    }

    public static boolean usesBuiltinChecks(String language) {
        Language profile = language(language);
        return profile != null && profile.builtinChecks();
    }

    public static Result complete(Request request) {
        Objects.requireNonNull(request, "request");
        String engineName = ScriptLanguageApi.engineName(request.language());
        // The request is rebuilt only when mapping changes the language, so the provider always
        // sees the engine name.
        if (!engineName.equals(request.language())) {
            request = new Request(request.text(), request.cursor(), engineName, request.context(),
                    request.hooks(), request.explicit());
        }
        String alias = normalize(request.language());
        Registration registered = find(alias);
        Language profile = registered != null ? registered.language
                : ES5.aliases().contains(alias) ? ES5 : null;
        Result builtin = new Result(List.of(), List.of());
        if (profile != null && profile.builtinCompletion()) {
            ApiCompletion.Result completion = ApiCompletion.complete(
                    request.text(), request.cursor(), request.context(), request.hooks());
            ArrayList<Suggestion> suggestions = new ArrayList<>();
            // end extends over the identifier under the cursor, e.g. with the cursor after "np" in
            // "npc.say", end becomes 3 and the whole word is replaced.
            int end = request.cursor();
            while (end < request.text().length()
                    && Character.isJavaIdentifierPart(request.text().charAt(end))) {
                end++;
            }
            // Suggestions are listed only on an explicit request, when the completion start
            // differs from the cursor, or right after a dot; otherwise the list is empty but
            // signature hints are still computed.
            if (request.explicit() || completion.start() != request.cursor()
                    || (request.cursor() > 0 && request.text().charAt(request.cursor() - 1) == '.')) {
                for (ApiCompletion.Entry entry : completion.entries()) {
                    // When a '(' already follows the word, a method inserts only its name, so the
                    // existing parentheses are used.
                    String insert = end < request.text().length()
                            && request.text().charAt(end) == '('
                            && entry.method() ? entry.name() : entry.insert();
                    suggestions.add(new Suggestion(entry.signature(), insert, entry.signature(),
                            completion.start(), end, insert.length()));
                }
            }
            builtin = new Result(suggestions, ApiCompletion.hint(request.text(), request.cursor(),
                    request.context()).stream().map(ApiCompletion.Entry::signature).toList());
        }
        if (registered == null) {
            return builtin;
        }
        try {
            Result result = Objects.requireNonNull(registered.provider.complete(request, builtin), "provider result");
            for (Suggestion suggestion : result.suggestions()) {
                // Each suggestion must stay inside the text, keep its caret within insertText and
                // contain no CR. A single bad suggestion rejects the whole provider result.
                if (suggestion.start() < 0 || suggestion.end() < suggestion.start()
                        || suggestion.end() > request.text().length()
                        || suggestion.caret() < 0 || suggestion.caret() > suggestion.insertText().length()
                        || suggestion.insertText().indexOf('\r') >= 0) {
                    throw new IllegalArgumentException("Invalid replacement range/caret or non-LF insertion");
                }
            }
            return result;
        } catch (RuntimeException | LinkageError failure) {
            // On failure the built-in result is kept and the error names only the exception class.
            return new Result(builtin.suggestions(), builtin.signatures(),
                    "Completion provider: " + failure.getClass().getSimpleName());
        }
    }

    public static List<Member> members(Class<?> owner) {
        return ApiCompletion.members(owner).stream()
                .map(entry -> new Member(entry.name(), entry.insert(), entry.signature(),
                        entry.type() == null ? "?" : entry.type().getTypeName(), entry.method()))
                .toList();
    }

    /**
     * Returns the first registration, in map iteration order, that has an alias matching after
     * normalization, or null.
     */
    private static Registration find(String alias) {
        for (Registration registered : registrations.values()) {
            if (registered.language.aliases().stream()
                    .map(ScriptCompletionApi::normalize).anyMatch(alias::equals)) {
                return registered;
            }
        }
        return null;
    }

    private static String normalize(String language) {
        // Aliases and request languages go through the same mapping, so for example " JS " and
        // "js" are treated as the same alias.
        return ScriptLanguageApi.engineName(language).strip().toLowerCase(Locale.ROOT);
    }
}
