// Stand-in for the NPC mod's TextContainer: only what this project uses.
package noppes.npcs.shared.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import noppes.npcs.shared.client.util.TrueTypeFont;

// The text of a text area split into wrapped lines, with colour markup for code.
public class TextContainer {
    private static final Pattern NUMBER = Pattern.compile("\\b\\d+(\\.\\d+)?\\b");
    private static final Pattern KEYWORD = Pattern.compile(
            "\\b(var|let|const|function|return|if|else|for|while|do|switch|case|break|continue|new|this|true|false|null)\\b");
    private static final Pattern STRING = Pattern.compile("\"(\\\\.|[^\"\\\\])*\"|'(\\\\.|[^'\\\\])*'");
    private static final Pattern COMMENT = Pattern.compile("//[^\\n]*|/\\*(?s:.*?)\\*/");

    public String text;
    public List<MarkUp> makeup = new ArrayList<>();
    public List<LineData> lines = new ArrayList<>();
    public int lineHeight;
    public int totalHeight;
    public int visibleLines = 1;
    public int linesCount;

    public TextContainer(String text) {
        this.text = text == null ? "" : text.replace("\r", "");
    }

    // Wraps the text to the width; a line ends at a newline or where the next word would not fit.
    public void init(TrueTypeFont font, int width, int height) {
        lineHeight = Math.max(1, font.height());
        lines.clear();
        int maxWidth = Math.max(1, width - 4);
        int lineStart = 0;
        int i = 0;
        int lastSpace = -1;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.add(new LineData(text.substring(lineStart, i), lineStart, i + 1));
                lineStart = i + 1;
                lastSpace = -1;
                i++;
                continue;
            }
            if (c == ' ') {
                lastSpace = i;
            }
            if (font.width(text.substring(lineStart, i + 1)) > maxWidth && i > lineStart) {
                int end = lastSpace > lineStart ? lastSpace + 1 : i;
                lines.add(new LineData(text.substring(lineStart, end), lineStart, end));
                lineStart = end;
                lastSpace = -1;
                i = end;
                continue;
            }
            i++;
        }
        lines.add(new LineData(text.substring(lineStart), lineStart, text.length() + 1));
        linesCount = lines.size();
        totalHeight = linesCount * lineHeight;
        visibleLines = Math.max(1, height / lineHeight - 1);
    }

    public void addMakeUp(int start, int end, char c, int level) {
        if (!removeConflictingMarkUp(start, end, level)) {
            return;
        }
        makeup.add(new MarkUp(start, end, c, level));
    }

    // Drops weaker markup overlapping the range; false when stronger markup is already there.
    private boolean removeConflictingMarkUp(int start, int end, int level) {
        List<MarkUp> conflicting = new ArrayList<>();
        for (MarkUp m : makeup) {
            if (start < m.end && end > m.start) {
                if (m.level > level) {
                    return false;
                }
                conflicting.add(m);
            }
        }
        makeup.removeAll(conflicting);
        return true;
    }

    // Colours numbers, keywords, strings and comments, in rising strength.
    public void formatCodeText() {
        mark(NUMBER, '6', 0);
        mark(KEYWORD, '2', 0);
        mark(STRING, '4', 7);
        mark(COMMENT, '8', 8);
    }

    private void mark(Pattern pattern, char c, int level) {
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            addMakeUp(m.start(), m.end(), c, level);
        }
    }

    public class LineData {
        public String text;
        public int start;
        public int end;

        public LineData(String text, int start, int end) {
            this.text = text;
            this.start = start;
            this.end = end;
        }
    }

    public class MarkUp {
        public int start;
        public int end;
        public int level;
        public char c;

        public MarkUp(int start, int end, char c, int level) {
            this.start = start;
            this.end = end;
            this.c = c;
            this.level = level;
        }
    }
}
