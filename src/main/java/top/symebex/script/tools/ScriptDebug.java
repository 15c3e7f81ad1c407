/*
 * Gives scripts a log channel, value summaries and a performance snapshot. log writes a truncated
 * message to the server log at the chosen level. WARN and ERROR also add a generic diagnostic to a
 * 64-entry history, which record fills and getDiagnostics and capture read. getMetrics combines
 * the scheduler task count with the async subsystem's own metrics. The history is cleared on
 * server stop.
 */
package top.symebex.script.tools;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = "symebex")
public final class ScriptDebug {
    private static final Logger LOG = LoggerFactory.getLogger("symebex.script");
    /**
     * Newest diagnostics go at the tail. The deque is guarded by its own monitor because record is
     * package-visible and shared.
     */
    private static final ArrayDeque<OperationResult.Diagnostic> RECENT = new ArrayDeque<>();
    public record Metrics(int schedulerTasks, ScriptAsync.Metrics async) {}
    public record Capture(String timestamp, Metrics metrics,
                          List<OperationResult.Diagnostic> diagnostics) {}

    /**
     * Writes a bounded script-authored diagnostic to the server log. WARN and
     * ERROR also appear in the bounded retrievable diagnostic history.
     */
    public void log(String level, String message) {
        // Matches the level case-insensitively under the root locale, so "warn" and "WARN" behave
        // the same.
        String severity = level.toUpperCase(Locale.ROOT);
        // Cuts messages to at most 2048 characters.
        String text = message.substring(0, Math.min(message.length(), 2048));
        switch (severity) {
            case "TRACE" -> LOG.trace("{}", text);
            case "DEBUG" -> LOG.debug("{}", text);
            case "INFO" -> LOG.info("{}", text);
            case "WARN" -> LOG.warn("{}", text);
            case "ERROR" -> LOG.error("{}", text);
            // An unknown level throws before anything is logged or recorded.
            default -> throw new IllegalArgumentException("Unknown log level");
        }
        // The stored diagnostic holds only a fixed text, not the script's message. WARN is stored
        // with severity WARNING.
        if (severity.equals("WARN") || severity.equals("ERROR")) {
            record(new OperationResult.Diagnostic("SYMEBEX.DEBUG.SCRIPT_LOG",
                    severity.equals("WARN") ? "WARNING" : severity,
                    "Script logged a message. See the server log.",
                    "Debug", Instant.now().toString(), Map.of(), ""));
        }
    }

    /** Returns a non-secret structural summary, never an arbitrary-object dump. */
    public String inspect(Object value) {
        if (value == null) return "null";
        // Strings are reported only by length, for example "String[5]", never by content.
        if (value instanceof String text) return "String[" + text.length() + "]";
        if (value instanceof Number || value instanceof Boolean || value instanceof Position)
            return String.valueOf(value);
        if (value instanceof OperationResult<?> result) return "OperationResult[" + result.getStatus() + "]";
        if (value instanceof ScriptRayTrace.Result ray)
            return "RayTrace[" + ray.hitType() + ", distance=" + ray.hitDistance() + "]";
        if (value instanceof ScriptNavigation.PathSnapshot path)
            return "Navigation[" + path.status() + ", nodes=" + path.nodeCount() + "]";
        // Any other type falls back to its simple class name.
        return value.getClass().getSimpleName();
    }

    /** Returns immutable, bounded performance metrics. */
    public Metrics getMetrics() {
        // The new ScriptAsync instance reads the same static counters as any other, so this
        // reports global figures.
        return new Metrics(ScriptScheduler.taskCount(), new ScriptAsync().getMetrics());
    }

    /** Captures metrics and a bounded copy of retained diagnostics. */
    public Capture capture() {
        return new Capture(Instant.now().toString(), getMetrics(), getDiagnostics());
    }

    /**
     * Returns the retained event diagnostic history.
     */
    public List<OperationResult.Diagnostic> getDiagnostics() {
        synchronized (RECENT) { return List.copyOf(RECENT); }
    }

    static void record(OperationResult.Diagnostic diagnostic) {
        synchronized (RECENT) {
            // Once 64 entries are held, the oldest is dropped before the new one is appended.
            if (RECENT.size() == 64) RECENT.removeFirst();
            RECENT.addLast(diagnostic);
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        synchronized (RECENT) { RECENT.clear(); }
    }
}
