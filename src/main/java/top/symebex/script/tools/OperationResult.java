package top.symebex.script.tools;

import java.time.Instant;
import java.util.Map;

/** Result of a Tool API operation, carrying a diagnostic on failure. */
public final class OperationResult<T> {
    public record Diagnostic(String code, String severity, String message, String source,
            String timestamp, Map<String, String> context, String suggestion) {}

    private final T value;
    private final String status;
    private final Diagnostic diagnostic;

    private OperationResult(T value, String status, Diagnostic diagnostic) {
        this.value = value;
        this.status = status;
        this.diagnostic = diagnostic;
    }

    public static <T> OperationResult<T> success(T value) {
        return new OperationResult<>(value, "SUCCESS", null);
    }

    /**
     * The reason becomes both the status and the last segment of the code. For example, module
     * "Teleport" with reason "NOT_LOADED" gives code "SYMEBEX.Teleport.NOT_LOADED" and message
     * "NOT LOADED". Severity is always WARNING.
     */
    public static <T> OperationResult<T> failure(String module, String reason) {
        return new OperationResult<>(null, reason, new Diagnostic("SYMEBEX." + module + "." + reason,
            "WARNING", reason.replace('_', ' '), module, Instant.now().toString(), Map.of(),
            "Check inputs and loaded world state"));
    }

    /**
     * Success depends on the diagnostic, not the status text, and getReason is null on success.
     */
    public boolean isSuccess() { return diagnostic == null; }
    public String getStatus() { return status; }
    public T getValue() { return value; }
    public String getReason() { return isSuccess() ? null : status; }
    public Diagnostic getDiagnostic() { return diagnostic; }
}
