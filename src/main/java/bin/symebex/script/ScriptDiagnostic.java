package bin.symebex.script;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptException;

/** Engine-specific JS location plus a fingerprint for the script revision that produced it. */
public final class ScriptDiagnostic {
    /** Script source locations of the form 'source:line[:column]', or a 'line N' phrase. */
    private static final Pattern LOCATION = Pattern.compile(
            "(?:<eval>|<Unknown source>|<script>|Script|script|Unknown Source):(\\d+)(?::(\\d+))?|(?:line number|line|行号)\\s*[:=]?\\s*(\\d+)",
            Pattern.CASE_INSENSITIVE);

    public enum Severity { ERROR, WARN, INFO }

    public final int line;
    public final int column;
    public final String hash;
    public final String message;
    /**
     * Stable translation key of the hint/suggestion shown with this diagnostic.
     * Empty for ordinary runtime errors (their message is raw engine text).
     */
    public final String hintKey;
    /**
     * Primary piece of source involved in the problem.
     * Empty unless the hint has one.
     */
    public final String subject;
    /** Length of {@link #subject} within the source line at {@link #line}. */
    public final int length;
    public final Severity severity;

    public ScriptDiagnostic(int line, int column, String hash, String message) {
        this(line, column, hash, message, "", "", 0);
    }

    public ScriptDiagnostic(int line, int column, String hash, String message, String hintKey, String subject, int length) {
        this(line, column, hash, message, hintKey, subject, length, Severity.ERROR);
    }

    public ScriptDiagnostic(int line, int column, String hash, String message, String hintKey, String subject, int length,
            Severity severity) {
        // Negative positions become 0, which callers treat as unknown. length is stored unchecked.
        this.line = Math.max(0, line);
        this.column = Math.max(0, column);
        this.hash = hash == null ? "" : hash;
        String m = message == null ? "" : message;
        // Caps the message at 2048 characters.
        this.message = m.length() > 2048 ? m.substring(0, 2048) : m;
        this.hintKey = hintKey == null ? "" : hintKey;
        this.subject = subject == null ? "" : subject;
        this.length = length;
        this.severity = severity == null ? Severity.ERROR : severity;
    }

    public static ScriptDiagnostic capture(Throwable error, String script) {
        int l = 0;
        int c = 0;
        Throwable t = error;
        // Follows at most 16 causes, which stops cyclic or very long cause chains. The first
        // ScriptException with a positive line wins.
        for (int depth = 0; t != null && depth < 16; depth++, t = t.getCause()) {
            if (t instanceof ScriptException && ((ScriptException) t).getLineNumber() > 0) {
                l = ((ScriptException) t).getLineNumber();
                c = ((ScriptException) t).getColumnNumber();
                break;
            }
        }
        StringWriter stack = new StringWriter();
        error.printStackTrace(new PrintWriter(stack));
        // Without an engine line, the rendered stack trace is searched instead. The column then
        // stays 0.
        if (l == 0) l = lineFromLog(stack.toString());
        return new ScriptDiagnostic(l, c, hash(script), error.toString());
    }

    public static int lineFromLog(String text) {
        Matcher m = LOCATION.matcher(text);
        if (!m.find()) return 0;
        try {
            // Group 1 comes from "source:line" and group 3 from a "line N" phrase. Only the first
            // match is used. Digits too large for an int give 0.
            String line = m.group(1) == null ? m.group(3) : m.group(1);
            return Integer.parseInt(line);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /** Return whether this diagnostic belongs to the supplied source revision. */
    public boolean matches(String currentSource) {
        // Carriage returns are removed before hashing, so CRLF and LF copies of a script still
        // match.
        return hash.equals(hash(currentSource));
    }

    /**
     * Whether the diagnostic comes from CNPC+'s compile-time validation rather than
     * a runtime script error.
     */
    public boolean isStaticCheck() {
        return !hintKey.isEmpty() || message.startsWith("Static check:") || message.startsWith("Addon self-check:");
    }

    public static String hash(String source) {
        try {
            // Every Java platform must provide SHA-256. The result is 64 lowercase hex characters.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((source == null ? "" : source).replace("\r", "").getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException error) {
            throw new IllegalStateException(error);
        }
    }

    /** Zero-based document offsets for a one-based line, excluding the line terminator. */
    public static int[] range(String source, int line) {
        if (line < 1) return new int[] {-1, -1};
        int start = 0;
        for (int i = 1; i < line; i++) {
            start = source.indexOf('\n', start);
            if (start < 0) return new int[] {-1, -1};
            start++;
        }
        int end = source.indexOf('\n', start);
        // For "a\nbc", line 2 gives {2, 4}. A line past the end gives {-1, -1}.
        return new int[] {start, end < 0 ? source.length() : end};
    }
}
