/*
 * Keeps at most one runtime error per script container and runs static checks on script text.
 * Runtime errors go into a weak, synchronized map through capture, and are saved to or restored
 * from an NBT compound under one key. They are saved or restored only when the diagnostic still
 * matches the container's script and is not a static-check result. A static check merges the
 * built-in checker's findings with those of registered addon providers. It turns provider offsets
 * into line and column, then sorts everything by severity and then by position.
 */
package top.symebex.script;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.controllers.ScriptContainer;

import top.symebex.api.script.ScriptCheckApi;
import top.symebex.api.script.ScriptCompletionApi;
import top.symebex.script.tools.ScriptApiRegistry;

public final class ScriptDiagnostics {
    /**
     * Result of one static check: the sorted findings, each provider's run, and whether the
     * built-in checker ran. The compact constructor copies both lists, so later changes to the
     * caller's lists do not show through.
     */
    public record StaticReport(List<ScriptDiagnostic> findings,
                               List<ScriptCheckApi.CheckRun> providers, boolean builtinChecked) {
        public StaticReport {
            findings = List.copyOf(findings);
            providers = List.copyOf(providers);
        }
    }

    private static final String KEY = "SymeBexDiagnostic";
    /**
     * Weak keys let an entry go once its container is no longer referenced elsewhere. A newer
     * capture for the same container replaces the older one.
     */
    private static final Map<ScriptContainer, ScriptDiagnostic> ERRORS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private ScriptDiagnostics() {
    }

    /**
     * The error is recorded against the script text the container holds at this moment. A null
     * owner or error is ignored.
     */
    public static void capture(ScriptContainer owner, Throwable error) {
        if (owner != null && error != null) {
            ERRORS.put(owner, ScriptDiagnostic.capture(error, owner.script));
        }
    }

    public static ScriptDiagnostic get(ScriptContainer owner) {
        return owner == null ? null : ERRORS.get(owner);
    }

    /**
     * Runs the full check with no hooks and returns the first finding in sorted order that is not
     * INFO, or null if there is none.
     */
    public static ScriptDiagnostic checkStatic(ScriptContainer owner, String script, String language) {
        List<ScriptDiagnostic> findings = checkStaticAll(owner, script, language, Set.of());
        return findings.stream()
                .filter(item -> item.severity != ScriptDiagnostic.Severity.INFO)
                .findFirst()
                .orElse(null);
    }

    public static List<ScriptDiagnostic> checkStaticAll(ScriptContainer owner, String script,
                                                        String language, Set<String> hooks) {
        return checkStaticReport(owner, script, language, hooks).findings();
    }

    public static StaticReport checkStaticReport(ScriptContainer owner, String script,
                                                 String language, Set<String> hooks) {
        // Known globals are the union of the container data keys, the registry roots and
        // provider-registered globals. The same names go to the built-in checker and, as a copy,
        // to providers.
        Set<String> globals = new HashSet<>(ScriptContainer.Data.keySet());
        globals.addAll(ScriptApiRegistry.roots().keySet());
        globals.addAll(ScriptCheckApi.registeredGlobals());
        boolean builtin = ScriptCompletionApi.usesBuiltinChecks(language);
        // The built-in checker runs only for languages that use it. Its third argument is true
        // when there is no owner or the owner has no scripts.
        List<ScriptDiagnostic> findings = new ArrayList<>(builtin
                ? ScriptStaticCheck.checkAll(script, globals,
                owner == null || owner.scripts.isEmpty(), hooks)
                : List.of());
        ScriptCheckApi.Source source = new ScriptCheckApi.Source(
                script == null ? "" : script, language, Set.copyOf(globals));
        List<ScriptCheckApi.CheckRun> providerRuns = ScriptCheckApi.checkWithStatus(source);
        for (ScriptCheckApi.CheckRun run : providerRuns) {
            for (ScriptCheckApi.Finding finding : run.findings()) {
                int offset = Math.min(source.text().length(), finding.offset());
                int line = 1;
                int start = 0;
                for (int i = 0; i < offset; i++) {
                    if (source.text().charAt(i) == '\n') {
                        line++;
                        start = i + 1;
                    }
                }
                ScriptDiagnostic.Severity findingSeverity = switch (finding.severity()) {
                    case ERROR -> ScriptDiagnostic.Severity.ERROR;
                    case WARN -> ScriptDiagnostic.Severity.WARN;
                    case INFO -> ScriptDiagnostic.Severity.INFO;
                };
                // The highlight length is cut so it never runs past the end of the text.
                findings.add(new ScriptDiagnostic(line, offset - start + 1,
                        ScriptDiagnostic.hash(source.text()), "Addon self-check: "
                        + finding.subject(), finding.translationKey(), finding.subject(),
                        Math.min(finding.length(), source.text().length() - offset), findingSeverity));
            }
        }
        // Findings are ordered by severity ordinal, then by the position rebuilt from line and
        // column, so built-in and provider findings interleave by location.
        findings.sort(Comparator
                .comparingInt((ScriptDiagnostic item) -> item.severity.ordinal())
                .thenComparingInt(item -> offset(script == null ? "" : script, item.line, item.column)));
        return new StaticReport(findings, providerRuns, builtin);
    }

    private static int offset(String source, int line, int column) {
        int start = 0;
        for (int current = 1; current < line; ++current) {
            int end = source.indexOf('\n', start);
            if (end < 0) {
                return source.length();
            }
            start = end + 1;
        }
        return Math.min(source.length(), start + Math.max(0, column - 1));
    }

    public static void clear(ScriptContainer owner) {
        if (owner != null) {
            ERRORS.remove(owner);
        }
    }

    public static void clearRuntime(ScriptContainer owner) {
        clear(owner);
    }

    /**
     * Clearing first means a tag without a valid entry leaves the container with no diagnostic.
     * The owner must not be null, since its script is read.
     */
    public static void read(ScriptContainer owner, CompoundTag nbt) {
        clear(owner);
        ScriptDiagnostic diagnostic = read(nbt, owner.script);
        if (diagnostic != null) {
            ERRORS.put(owner, diagnostic);
        }
    }

    public static ScriptDiagnostic read(CompoundTag nbt, String script) {
        // 10 is the compound tag type id
        if (!nbt.m_128425_(KEY, 10)) {
            return null;
        }
        CompoundTag tag = nbt.m_128469_(KEY);
        ScriptDiagnostic diagnostic = new ScriptDiagnostic(tag.m_128451_("Line"),
                tag.m_128451_("Column"), tag.m_128461_("Hash"), tag.m_128461_("Message"));
        // An entry that is a static-check result, or that does not match the given script, is
        // dropped. So a diagnostic stored for other text never comes back.
        return !diagnostic.isStaticCheck() && diagnostic.matches(script) ? diagnostic : null;
    }

    public static void write(ScriptContainer owner, CompoundTag nbt) {
        write(get(owner), owner.script, nbt);
    }

    public static void write(ScriptDiagnostic diagnostic, String script, CompoundTag nbt) {
        nbt.m_128473_(KEY);
        // Static-check results and diagnostics that no longer match the script are never written.
        if (diagnostic == null || diagnostic.isStaticCheck() || !diagnostic.matches(script)) {
            return;
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Line", diagnostic.line);
        tag.m_128405_("Column", diagnostic.column);
        tag.m_128359_("Hash", diagnostic.hash);
        tag.m_128359_("Message", diagnostic.message);
        nbt.m_128365_(KEY, tag);
    }
}
