/*
 * Records one runtime error against a script page, accepting it only while the caller's source
 * snapshot still matches the page's revision, main text and effective language. It also lets
 * callers read or clear the stored error.
 */
package top.symebex.api.script;

import bin.symebex.script.ScriptPageState;

import java.util.Objects;
import java.util.Optional;

import noppes.npcs.controllers.ScriptContainer;

/** Diagnostics tied to one exact source/configuration snapshot. */
public final class ScriptDiagnosticApi {
    public record RuntimeDiagnostic(String sourceId, int offset, int length, ApiText message) {
        public RuntimeDiagnostic {
            // An offset of -1 with length 0 means the error has no position in the source;
            // otherwise offset and length must not be negative.
            if (sourceId == null || sourceId.isBlank() || offset < -1 || length < 0
                    || (offset == -1 && length != 0)) {
                throw new IllegalArgumentException("diagnostic source/range");
            }
            Objects.requireNonNull(message, "message");
        }
    }

    private ScriptDiagnosticApi() {
    }

    public static boolean reportRuntimeError(ScriptContainer page,
                                             ScriptPageApi.ScriptSourceSnapshot source,
                                             RuntimeDiagnostic diagnostic) {
        Objects.requireNonNull(source, "source");
        Objects.requireNonNull(diagnostic, "diagnostic");
        ScriptPageState state = ScriptPageState.of(page);
        // Refreshing first makes the revision and effective language compared below current.
        state.refresh();
        if (!source.belongsTo(page) || source.revision() != state.revision()
                || !source.mainText().equals(page.script)
                || !source.effectiveLanguage().equals(state.effectiveLanguage())) {
            // A stale snapshot returns false rather than throwing, so a report that arrives after
            // an edit is dropped.
            return false;
        }
        // Only the "main" source is range-checked, e.g. with a 10-character script, offset 8 and
        // length 3 throw while offset 10 and length 0 pass.
        if (diagnostic.sourceId().equals("main") && diagnostic.offset() >= 0
                && (diagnostic.offset() > page.script.length()
                || diagnostic.length() > page.script.length() - diagnostic.offset())) {
            throw new IllegalArgumentException("diagnostic outside main source");
        }
        state.reportDiagnostic(diagnostic);
        return true;
    }

    public static Optional<RuntimeDiagnostic> getRuntimeError(ScriptContainer page) {
        ScriptPageState state = ScriptPageState.of(page);
        state.refresh();
        return Optional.ofNullable(state.diagnostic());
    }

    public static void clearRuntimeError(ScriptContainer page) {
        ScriptPageState.of(page).diagnostic(null);
    }
}
