/*
 * Holds immutable text together with a serialized span string for colors and format flags, whose
 * encoding belongs to TransportSpans. Every edit returns a new value. edit diffs against a new
 * string and passes the changed range to replace, which cuts, shifts and re-adds spans so that
 * styles stay on the same characters. replaceAll and legacy are built on replace. component turns
 * a range into chat components, one per run of equal style, and lines wraps the text into measured
 * rows built from those same components.
 */
package top.symebex.text;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import top.symebex.transport.TransportSpans;

public record StyledText(String text, String spans) {
    /**
     * Nulls become empty strings, so text() and spans() never return null.
     */
    public StyledText {
        text = text == null ? "" : text;
        spans = spans == null ? "" : spans;
    }

    /**
     * The range is clamped to the text before it is handed to TransportSpans, which decides what
     * rgb, flags and toggle do.
     */
    public StyledText apply(int start, int end, int rgb, int flags, boolean toggle) {
        return new StyledText(text, TransportSpans.apply(spans, Math.max(0, start),
                Math.min(text.length(), end), rgb, flags, toggle));
    }

    /**
     * Example: "hello" edited to "help" keeps the prefix "hel" (start 3), finds no common suffix
     * because 'o' differs from 'p', and so calls replace(3, 5, "p").
     */
    public StyledText edit(String next) {
        next = next == null ? "" : next;
        if (text.equals(next)) return this;
        // Replace only the part between the common prefix and suffix, without splitting surrogate pairs
        int start = 0, oldEnd = text.length(), newEnd = next.length();
        while (start < oldEnd && start < newEnd && text.charAt(start) == next.charAt(start)) start++;
        // If the prefix ends between a high and a low surrogate, it steps back one char so the
        // pair is replaced whole.
        if (start > 0 && start < oldEnd && Character.isLowSurrogate(text.charAt(start))) start--;
        // The suffix scan stops at start, so prefix and suffix never overlap. For "aa" to "aaa",
        // start is 2 and the result is replace(2, 2, "a").
        while (oldEnd > start && newEnd > start && text.charAt(oldEnd - 1) == next.charAt(newEnd - 1)) {
            oldEnd--;
            newEnd--;
        }
        if (oldEnd < text.length() && oldEnd > start && Character.isLowSurrogate(text.charAt(oldEnd))) {
            oldEnd++;
            newEnd++;
        }
        return replace(start, oldEnd, next.substring(start, newEnd));
    }

    /**
     * Expects 0 <= start <= end <= text length. Spans are cut at start, spans past end shift by
     * delta, and styles inside the replaced range are dropped. Example: span [2,8) with replace(4,
     * 6, "xyz") gives delta 1, the pieces [2,4) and [7,9), and an inserted span [4,7) carrying the
     * style found at 4.
     */
    public StyledText replace(int start, int end, String replacement) {
        int added = replacement.length(), delta = added - (end - start);
        List<TransportSpans.Span> source = TransportSpans.parse(spans), out = new ArrayList<>();
        for (TransportSpans.Span span : source) {
            // Spans are clamped to the current text so that out-of-range stored offsets cannot
            // produce negative or overlong pieces.
            int s = Math.max(0, span.start), e = Math.min(text.length(), span.end);
            // The part before start survives only if it is non-empty.
            if (s < start && e > s) out.add(new TransportSpans.Span(s, Math.min(e, start), span.rgb, span.flags));
            // The part after end is shifted by delta. A span that covers the whole replaced range
            // is split into two pieces.
            if (e > end) out.add(new TransportSpans.Span(Math.max(s, end) + delta, e + delta, span.rgb, span.flags));
        }
        if (added > 0) {
            // Inserted text takes the style found at the insertion point
            int at = start < text.length() ? start : start - 1;
            int color = TransportSpans.colorAt(source, at, -1), flags = TransportSpans.flagsAt(source, at);
            // A span is added only for a non-default style, so the span string does not collect
            // empty entries.
            if (color >= 0 || flags != 0) out.add(new TransportSpans.Span(start, start + added, color, flags));
        }
        return new StyledText(text.substring(0, start) + replacement + text.substring(end), TransportSpans.serialize(out));
    }

    public StyledText replaceAll(String token, String replacement) {
        // An empty token would match at the same position forever, so it returns unchanged.
        if (token.isEmpty()) return this;
        StyledText value = this;
        int pos = 0;
        while ((pos = value.text.indexOf(token, pos)) >= 0) {
            value = value.replace(pos, pos + token.length(), replacement);
            // Scanning resumes after the inserted replacement, so a replacement that contains the
            // token is not matched again.
            pos += replacement.length();
        }
        return value;
    }

    public StyledText legacy() {
        String[] legacy = TransportSpans.fromLegacy(text);
        // Unchanged plain text means there were no legacy codes to convert.
        if (legacy[0].equals(text)) return this;
        StyledText adjusted = this;
        int source = 0, removed = 0;
        // Each legacy code is removed from the existing spans as well. source - removed maps the
        // original index to the already-shortened text. Example: codes of length 2 at 0 and 5 are
        // removed at [0,2) and then at [3,5).
        while (source < text.length()) {
            int length = TransportSpans.legacyCodeLength(text, source);
            if (length > 0) {
                adjusted = adjusted.replace(source - removed, source - removed + length, "");
                source += length;
                removed += length;
            } else source++;
        }
        // The spans decoded from the codes are merged with the user's shifted spans.
        return new StyledText(legacy[0], TransportSpans.merge(legacy[1], adjusted.spans));
    }

    public Component component() { return component(0, text.length(), TransportSpans.parse(spans)); }
    public Component component(int start, int end) { return component(start, end, TransportSpans.parse(spans)); }

    /**
     * Walks by code point and appends one literal for each run of identical style; end is
     * exclusive.
     */
    private Component component(int start, int end, List<TransportSpans.Span> styles) {
        var out = Component.empty();
        for (int i = start; i < end;) {
            Style style = styleAt(styles, i);
            // charCount keeps a surrogate pair in one segment.
            int j = i + Character.charCount(text.codePointAt(i));
            while (j < end && style.equals(styleAt(styles, j))) j += Character.charCount(text.codePointAt(j));
            out.append(Component.literal(text.substring(i, j)).setStyle(style));
            i = j;
        }
        return out;
    }

    // Flag bits: 1 bold, 2 underlined, 4 italic
    private static Style styleAt(List<TransportSpans.Span> styles, int index) {
        // A color of -1 means no color, and flags is a bit set.
        int color = TransportSpans.colorAt(styles, index, -1), flags = TransportSpans.flagsAt(styles, index);
        var style = Style.EMPTY.withBold((flags & 1) != 0).withUnderlined((flags & 2) != 0)
                .withItalic((flags & 4) != 0);
        // A negative color leaves the style's color unset, so the renderer's default color
        // applies.
        return color < 0 ? style : style.withColor(color);
    }

    /**
     * start and end are char offsets into text, and width is the value the caller's measure
     * function gives.
     */
    public record Line(int start, int end, Component component, double width) {}

    /**
     * Greedy wrap: each step measures the line from start through the next code point. When that
     * exceeds maxWidth, the line breaks after the last whitespace or else before the current char.
     * A maxWidth of 0 or less disables wrapping, and a single over-wide char still forms its own
     * line.
     */
    public List<Line> lines(double maxWidth, ToDoubleFunction<Component> measure) {
        List<TransportSpans.Span> styles = TransportSpans.parse(spans);
        List<Line> out = new ArrayList<>();
        for (int start = 0; start < text.length();) {
            int end = start, breakAt = -1;
            while (end < text.length()) {
                int cp = text.codePointAt(end);
                if (cp == '\n' || cp == '\r') break;
                int next = end + Character.charCount(cp);
                double width = measure.applyAsDouble(component(start, next, styles));
                if (maxWidth > 0 && width > maxWidth && end > start) {
                    if (breakAt > start) end = breakAt;
                    break;
                }
                end = next;
                // breakAt is the index after the whitespace, so the space stays at the end of the
                // earlier line.
                if (Character.isWhitespace(cp)) breakAt = end;
            }
            Component line = component(start, end, styles);
            out.add(new Line(start, end, line, measure.applyAsDouble(line)));
            start = end;
            // One line break is consumed, and \r\n counts as one.
            if (start < text.length() && (text.charAt(start) == '\n' || text.charAt(start) == '\r')) {
                char newline = text.charAt(start++);
                if (newline == '\r' && start < text.length() && text.charAt(start) == '\n') start++;
                // A trailing line break adds an empty last line so that row exists.
                if (start == text.length()) out.add(new Line(start, start, Component.empty(), 0));
            }
        }
        // Empty text still yields one empty line.
        if (out.isEmpty()) out.add(new Line(0, 0, Component.empty(), 0));
        return out;
    }
}
