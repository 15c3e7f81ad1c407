/*
 * Captures where a script failed as a 1-based line number, a lowercase SHA-256 hex hash of the
 * exact script text, and a message cut to at most 512 characters. from walks an exception's cause
 * chain for a ScriptException that has a line number, and otherwise hands the printed stack trace
 * to parse, which regex-scans text for a location. matches and range act only on a script whose
 * hash equals the stored one, so an error recorded for older text never points into edited source.
 * save and load round-trip the record through an NBT compound, and load rejects values outside
 * fixed limits.
 */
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

import net.minecraft.nbt.CompoundTag;

public record ScriptError(int line, String sourceHash, String message) {

    public static final String KEY = "SymeBexScriptError";
    /**
     * Group 1 takes the line from forms like "<eval>:12:5", ignoring the column; group 2 takes it
     * from "at line number 12"; each match sets exactly one of them.
     */
    private static final Pattern LOCATION = Pattern.compile("(?:<eval>|<script>|<stdin>):(\\d+)(?::\\d+)?|at line number\\s+(\\d+)");

    public static ScriptError from(String script, Throwable error) {
        if (script == null || error == null) {
            return null;
        }
        Throwable cause = error;
        // Follows at most 16 links of the cause chain, so a cyclic or very deep chain still ends.
        for (int depth = 0; cause != null && depth < 16; depth++, cause = cause.getCause()) {
            if (cause instanceof ScriptException exception && exception.getLineNumber() > 0) {
                String message = exception.toString();
                return new ScriptError(exception.getLineNumber(), hash(script), message.substring(0, Math.min(512, message.length())));
            }
        }
        // No cause carried a positive line number, so the full stack trace text, nested causes
        // included, is searched instead.
        StringWriter writer = new StringWriter();
        error.printStackTrace(new PrintWriter(writer));
        return parse(script, writer.toString());
    }

    public static ScriptError parse(String script, String message) {
        if (script == null || message == null) {
            return null;
        }
        Matcher matcher = LOCATION.matcher(message);
        // Only the first location found in the text is used.
        if (!matcher.find()) {
            return null;
        }
        try {
            int line = Integer.parseInt(matcher.group(1) == null ? matcher.group(2) : matcher.group(1));
            if (line < 1) {
                return null;
            }
            // The summary is the first non-blank line of the text, such as the exception line of a
            // stack trace.
            String summary = message.lines().filter(value -> !value.isBlank()).findFirst().orElse("");
            return new ScriptError(line, hash(script), summary.substring(0, Math.min(512, summary.length())));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    public boolean matches(String script) {
        return sourceHash.equals(hash(script));
    }

    public int[] range(String source) {
        if (!matches(source)) {
            return null;
        }
        int start = 0;
        for (int current = 1; current < line; current++) {
            int next = source.indexOf('\n', start);
            if (next < 0) {
                return null;
            }
            start = next + 1;
        }
        int end = source.indexOf('\n', start);
        return new int[]{start, end < 0 ? source.length() : end};
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Line", line);
        tag.putString("SourceHash", sourceHash);
        tag.putString("Message", message);
        return tag;
    }

    public static ScriptError load(CompoundTag tag) {
        int line = tag.getInt("Line");
        String hash = tag.getString("SourceHash");
        String message = tag.getString("Message");
        // Accepts only a line from 1 to 1,000,000, a hash of exactly 64 lowercase hex characters
        // as hash produces, and a message of at most 512 characters.
        if (line < 1 || line > 1_000_000 || !hash.matches("[0-9a-f]{64}") || message.length() > 512) {
            return null;
        }
        return new ScriptError(line, hash, message);
    }

    /**
     * HexFormat.of() writes lowercase hex, giving the 64-character form that load checks for;
     * SHA-256 must exist on every Java platform, so the catch only rethrows unchecked.
     */
    public static String hash(String script) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(script.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
