/*
 * Runs static authoring checks on script text: a built-in JavaScript checker plus checkers
 * registered by id, each of which may be limited to a set of languages. analyzeDetailed merges the
 * registered globals into the source, maps its language to an engine name and asks
 * ScriptCompletionApi whether built-in checks apply. collect then runs the built-in checker and
 * every matching registration in id order, sending all findings through one clamping reporter.
 * Exceptions and linkage errors thrown by a checker are caught and become a warning finding or an
 * INCOMPLETE state. Registrations and globals live in process-wide concurrent collections, so
 * checkers can be added or removed while analysis runs.
 */
package top.symebex.api.script;

import bin.symebex.script.ScriptDiagnostic;
import bin.symebex.script.ScriptStaticCheck;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.slf4j.LoggerFactory;

/** Authoring checks for JavaScript and registered script languages. */
public final class ScriptCheckApi {
    private ScriptCheckApi() {
    }

    /**
     * Declaration order matters: analyzeDetailed sorts by ordinal, so ERROR comes before WARN and
     * WARN before INFO. Built-in diagnostics are mapped onto this enum by name, so their severity
     * names must match these.
     */
    public enum Severity {
        ERROR, WARN, INFO
    }

    /**
     * A null text or language becomes an empty string and a null globals set becomes empty;
     * globals are copied into an immutable set, so a null name inside them throws.
     */
    public record Source(String text, String language, Set<String> globals) {
        public Source {
            text = text == null ? "" : text;
            language = language == null ? "" : language;
            globals = globals == null ? Set.of() : Set.copyOf(globals);
        }
    }

    /**
     * offset and length count characters in Source.text; any finding that passes through collect's
     * reporter is clamped to stay inside that text.
     */
    public record Finding(Severity severity, int offset, int length, String translationKey, String subject) {
    }

    @FunctionalInterface
    public interface Reporter {
        /**
         * In collect's reporter, a call with a null severity or a blank key is dropped silently,
         * and a null subject is stored as an empty string.
         */
        void report(Severity severity, int offset, int length, String translationKey, String subject);
    }

    @FunctionalInterface
    public interface Checker {
        void check(Source source, Reporter reporter);
    }

    /**
     * COMPLETE means some checker claimed the language and none failed; UNSUPPORTED means none
     * claimed it; INCOMPLETE means a claiming checker threw or reported that it could not finish,
     * and it overrides the other two.
     */
    public enum AnalysisState {
        COMPLETE, UNSUPPORTED, INCOMPLETE
    }

    /**
     * An empty statusMessage value means there is no message; for an INCOMPLETE backend, collect
     * replaces it with a generic translated message naming the checker id.
     */
    public record AnalysisResult(AnalysisState state, List<Finding> findings, ApiText statusMessage) {
        public AnalysisResult {
            Objects.requireNonNull(state);
            findings = List.copyOf(findings);
            Objects.requireNonNull(statusMessage);
        }
    }

    @FunctionalInterface
    public interface DetailedChecker {
        AnalysisResult check(Source source);
    }

    /**
     * Exactly one of checker and detailed is non-null. An empty languages set means the plain
     * checker runs for every language.
     */
    private record Registration(Set<String> languages, Checker checker, DetailedChecker detailed) {
    }

    /**
     * Ids take the form namespace:path and use lowercase letters, digits, underscore, dot and
     * hyphen, e.g. "example:lint"; an upper-case letter or a missing colon is rejected.
     */
    private static final Pattern ID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_.-]+");
    /**
     * Keyed by id, so registering an id that already exists replaces its previous entry.
     */
    private static final ConcurrentHashMap<String, Registration> CHECKERS = new ConcurrentHashMap<>();
    /**
     * Identifier names that analyzeDetailed adds to every source's globals; check does not use
     * them.
     */
    private static final Set<String> GLOBALS = ConcurrentHashMap.newKeySet();

    /** Registers a checker for all languages. */
    public static void register(String id, Checker checker) {
        if (id == null || !ID.matcher(id).matches() || checker == null) {
            throw new IllegalArgumentException("id/checker");
        }
        // The empty language set makes this checker run for every language, but it can never make
        // the result COMPLETE or INCOMPLETE by itself.
        CHECKERS.put(id, new Registration(Set.of(), checker, null));
    }

    public static void register(String id, Set<String> languageIds, Checker checker) {
        if (id == null || !ID.matcher(id).matches() || checker == null
                || languageIds == null || languageIds.isEmpty()) {
            throw new IllegalArgumentException("id/languageIds/checker");
        }
        CHECKERS.put(id, new Registration(Set.copyOf(languageIds), checker, null));
    }

    /** Registers a backend capable of distinguishing unsupported languages from failures. */
    public static void registerDetailed(String id, Set<String> languageIds, DetailedChecker checker) {
        if (id == null || !ID.matcher(id).matches() || checker == null
                || languageIds == null || languageIds.isEmpty()) {
            throw new IllegalArgumentException("id/languageIds/checker");
        }
        CHECKERS.put(id, new Registration(Set.copyOf(languageIds), null, checker));
    }

    public static void unregister(String id) {
        if (id != null) {
            CHECKERS.remove(id);
        }
    }

    /** Adds a global identifier that analysis treats as known. */
    public static void registerGlobal(String name) {
        // The name must be a Java identifier, e.g. "npc" or "$world" pass while "2x" or "a-b"
        // throw.
        if (name == null || name.isBlank() || !Character.isJavaIdentifierStart(name.charAt(0))) {
            throw new IllegalArgumentException("name");
        }
        for (int i = 1; i < name.length(); i++) {
            if (!Character.isJavaIdentifierPart(name.charAt(i))) {
                throw new IllegalArgumentException("name");
            }
        }
        GLOBALS.add(name);
    }

    public static void unregisterGlobal(String name) {
        if (name != null) {
            GLOBALS.remove(name);
        }
    }

    public static Set<String> registeredGlobals() {
        return Set.copyOf(GLOBALS);
    }

    /**
     * Runs only the registered checkers, without the built-in checker or the registered globals,
     * and returns the findings in the order they were reported while discarding the analysis
     * state.
     */
    public static List<Finding> check(Source source) {
        if (source == null) {
            throw new IllegalArgumentException("source");
        }
        return collect(new Source(source.text(), ScriptLanguageApi.engineName(source.language()), source.globals()),
                false, false, Set.of()).findings();
    }

    /**
     * Runs the built-in checker when builtin is true and then each registered checker whose
     * languages match the source. It derives the final state from whether any of them claimed the
     * language and whether any of them failed.
     */
    private static AnalysisResult collect(Source source, boolean builtin, boolean references, Set<String> hooks) {
        if (source == null) {
            throw new IllegalArgumentException("source");
        }
        ArrayList<Finding> findings = new ArrayList<>();
        // Clamps ranges into the text: with a text of 10 characters, offset 12 and length 5 become
        // offset 10 and length 0, offset 8 and length 5 become length 2, and offset -3 becomes 0.
        Reporter reporter = (severity, offset, length, key, subject) -> {
            if (severity == null || key == null || key.isBlank()) {
                return;
            }
            int clampedOffset = Math.max(0, Math.min(source.text().length(), offset));
            int clampedLength = Math.max(0, Math.min(source.text().length() - clampedOffset, length));
            findings.add(new Finding(severity, clampedOffset, clampedLength, key,
                    subject == null ? "" : subject));
        };
        // The state starts as supported only when the built-in checker applies; registered
        // checkers can raise it later.
        boolean supported = builtin;
        boolean incomplete = false;
        ApiText status = ApiText.literal("");
        if (builtin) {
            try {
                for (ScriptDiagnostic item : ScriptStaticCheck.checkAll(
                        source.text(), source.globals(), references, hooks)) {
                    // Built-in diagnostics carry a line and column, which are turned into a
                    // character offset before they are reported.
                    int start = ScriptStaticCheck.offset(source.text(), item.line, item.column);
                    // If a built-in severity name has no matching constant, valueOf throws and the
                    // failure handler below marks the run incomplete.
                    reporter.report(Severity.valueOf(item.severity.name()), start, item.length, item.hintKey,
                            item.subject);
                }
            } catch (RuntimeException | LinkageError failure) {
                incomplete = true;
                status = ApiText.literal("Built-in checker: " + String.valueOf(failure));
                LoggerFactory.getLogger("symebex.script").warn(
                        "Built-in script check failed", failure);
            }
        }
        // A registration's languages and the source language are both passed through
        // ScriptLanguageApi.resolve before they are compared.
        String language = ScriptLanguageApi.resolve(source.language());
        // Checkers run in id order over a sorted snapshot, so findings with the same severity and
        // offset keep a repeatable order after the stable sort in analyzeDetailed.
        for (Map.Entry<String, Registration> entry : CHECKERS.entrySet().stream()
                .sorted(Map.Entry.comparingByKey()).toList()) {
            Registration registration = entry.getValue();
            boolean declared = !registration.languages.isEmpty();
            if (declared && registration.languages.stream()
                    .map(ScriptLanguageApi::resolve).noneMatch(language::equals)) {
                continue;
            }
            try {
                if (registration.detailed != null) {
                    // A null result from the backend becomes a NullPointerException, which is
                    // handled below like any other checker failure.
                    AnalysisResult result = Objects.requireNonNull(registration.detailed.check(source));
                    // The backend's findings are re-reported so that they get the same clamping
                    // and filtering as every other finding.
                    for (Finding item : result.findings()) {
                        reporter.report(item.severity(), item.offset(), item.length(),
                                item.translationKey(), item.subject());
                    }
                    if (result.state() != AnalysisState.UNSUPPORTED) {
                        supported = true;
                    }
                    if (result.state() == AnalysisState.INCOMPLETE) {
                        incomplete = true;
                        // A later INCOMPLETE backend overwrites any earlier status, so only the
                        // last message survives.
                        status = result.statusMessage().value().isEmpty()
                                ? ApiText.translatable("symebex.script.check_backend_incomplete", entry.getKey())
                                : result.statusMessage();
                    }
                } else {
                    registration.checker.check(source, reporter);
                    // A checker that runs for every language can add findings but cannot mark the
                    // language as supported.
                    if (declared) {
                        supported = true;
                    }
                }
            } catch (RuntimeException | LinkageError failure) {
                // Every failure adds a zero-length warning at offset 0 naming the checker id; only
                // a checker bound to specific languages also makes the run incomplete.
                reporter.report(Severity.WARN, 0, 0, "symebex.script.addon_check_failed", entry.getKey());
                LoggerFactory.getLogger("symebex.script").warn(
                        "Script checker {} failed", entry.getKey(), failure);
                if (declared) {
                    incomplete = true;
                    status = ApiText.literal(entry.getKey() + ": " + String.valueOf(failure));
                }
            }
        }
        AnalysisState state = incomplete
                ? AnalysisState.INCOMPLETE
                : supported ? AnalysisState.COMPLETE : AnalysisState.UNSUPPORTED;
        return new AnalysisResult(state, findings, status);
    }

    /** Incomplete run, unavailable checker, and no findings all return []. */
    public static List<Finding> analyze(Source source, boolean references, Set<String> hooks) {
        return analyzeDetailed(source, references, hooks).findings();
    }

    /** Runs built-ins and the registered backend for the effective language. */
    public static AnalysisResult analyzeDetailed(Source source, boolean references, Set<String> hooks) {
        if (source == null) {
            throw new IllegalArgumentException("source");
        }
        Set<String> globals = new HashSet<>(source.globals());
        globals.addAll(registeredGlobals());
        Source input = new Source(source.text(), ScriptLanguageApi.engineName(source.language()), globals);
        // Whether the built-in checker runs depends on the completion profile for the engine name:
        // a registered language that claims the alias decides it, otherwise the built-in ES5 alias
        // list does.
        AnalysisResult result = collect(input,
                ScriptCompletionApi.usesBuiltinChecks(input.language()), references, hooks);
        ArrayList<Finding> findings = new ArrayList<>(result.findings());
        // Sorts by severity first and then by offset, e.g. an ERROR at offset 40 comes before a
        // WARN at offset 3.
        findings.sort(Comparator.comparingInt((Finding item) -> item.severity().ordinal())
                .thenComparingInt(Finding::offset));
        return new AnalysisResult(result.state(), findings, result.statusMessage());
    }
}
