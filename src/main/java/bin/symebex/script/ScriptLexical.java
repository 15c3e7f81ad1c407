/*
 * Scans JavaScript-like source once to build a masked copy or a list of lexical issues. The mask
 * keeps line breaks, identifiers, numbers, punctuation and template substitution code at their
 * original offsets; comment bodies become spaces, and each string, template or regex literal
 * becomes a '0' at its first character with spaces after, so positions and line numbers in the
 * mask match the source. Issues record unclosed block comments and strings, plus every template
 * literal. Whether a '/' starts a regex or means division depends on the previous token, and
 * template substitutions recurse into code using the same cursor and buffer.
 */
package bin.symebex.script;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Set;

public final class ScriptLexical {

    /**
     * offset and length index into the source; kind is unclosed_comment, unclosed_string or
     * template_literal, and subject is the opening text.
     */
    public record Issue(int offset, int length, String kind, String subject) {
    }

    private final String text;
    /**
     * Starts as spaces with the source's '\n' and '\r' copied in, so line structure survives;
     * scanning copies code characters over it.
     */
    private final char[] out;
    private int cursor;
    private final List<Issue> issues = new ArrayList<>();
    /**
     * Keywords after which an expression may start, so a '/' that follows begins a regex.
     */
    private static final Set<String> PREFIX = Set.of("return", "throw", "case", "delete", "typeof", "void", "new", "yield", "else", "do", "in", "of", "instanceof", "await");
    /**
     * Keywords whose parenthesized header is followed by a statement, so a '/' after that closing
     * ')' begins a regex.
     */
    private static final Set<String> CONTROL = Set.of("if", "while", "for", "switch", "catch", "with");

    private ScriptLexical(String text) {
        this.text = text;
        this.out = new char[text.length()];
        Arrays.fill(out, ' ');
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n' || text.charAt(i) == '\r') {
                out[i] = text.charAt(i);
            }
        }
    }

    public static String mask(String text) {
        ScriptLexical lexical = new ScriptLexical(text);
        lexical.code(false);
        return new String(lexical.out);
    }

    public static List<Issue> issues(String text) {
        ScriptLexical lexical = new ScriptLexical(text);
        lexical.code(false);
        return List.copyOf(lexical.issues);
    }

    private void code(boolean template) {
        // True at the start of input or of a substitution, where a '/' can only begin a regex.
        boolean regex = true;
        // The last token: an identifier, a single punctuation character, or "literal".
        String previous = "";
        int braces = 0;
        // One entry per open '(': whether it follows a CONTROL keyword. The next stack holds, per
        // open '{', whether it opens an object literal.
        Deque<Boolean> parens = new ArrayDeque<>();
        Deque<Boolean> objects = new ArrayDeque<>();
        while (cursor < text.length()) {
            char current = text.charAt(cursor);
            char next = cursor + 1 < text.length() ? text.charAt(cursor + 1) : '\0';
            if (Character.isWhitespace(current)) {
                cursor++;
                continue;
            }
            if (current == '/' && next == '/') {
                // Stops at the newline and leaves it for the whitespace branch.
                while (cursor < text.length() && text.charAt(cursor) != '\n') {
                    cursor++;
                }
                continue;
            }
            if (current == '/' && next == '*') {
                int start = cursor;
                int end = text.indexOf("*/", cursor + 2);
                // An unclosed block comment records an issue and masks everything to the end of
                // input.
                if (end < 0) {
                    issues.add(new Issue(start, 2, "unclosed_comment", "/*"));
                    cursor = text.length();
                } else {
                    cursor = end + 2;
                }
                continue;
            }
            if (current == '\'' || current == '"') {
                int start = cursor;
                char quote = current;
                out[cursor] = '0';
                if (!quoted(quote)) {
                    issues.add(new Issue(start, 1, "unclosed_string", String.valueOf(quote)));
                }
                regex = false;
                previous = "literal";
                continue;
            }
            if (current == '`') {
                int start = cursor;
                out[cursor++] = '0';
                if (template()) {
                    issues.add(new Issue(start, 1, "template_literal", "`"));
                } else {
                    issues.add(new Issue(start, 1, "unclosed_string", "`"));
                }
                regex = false;
                previous = "literal";
                continue;
            }
            if (current == '/' && regex) {
                out[cursor++] = '0';
                boolean characterClass = false;
                while (cursor < text.length()) {
                    char value = text.charAt(cursor++);
                    if (value == '\\') {
                        cursor = Math.min(text.length(), cursor + 1);
                    } else if (value == '[') {
                        characterClass = true;
                    } else if (value == ']') {
                        characterClass = false;
                    } else if (value == '\n' || value == '\r') {
                        break;
                    } else if (value == '/' && !characterClass) {
                        // skip regex flags
                        while (cursor < text.length() && Character.isLetter(text.charAt(cursor))) {
                            cursor++;
                        }
                        break;
                    }
                }
                regex = false;
                previous = "literal";
                continue;
            }
            if (Character.isJavaIdentifierStart(current)) {
                int start = cursor++;
                while (cursor < text.length() && Character.isJavaIdentifierPart(text.charAt(cursor))) {
                    cursor++;
                }
                text.getChars(start, cursor, out, start);
                boolean property = previous.equals(".");
                previous = text.substring(start, cursor);
                // An identifier after '.' is a property name, so in x.return / 2 the '/' is
                // division.
                regex = !property && PREFIX.contains(previous);
                continue;
            }
            if (Character.isDigit(current)) {
                int start = cursor++;
                // Takes digits, letters and dots, so 1.5e3 and 0xFF stay one token, while 1e-3
                // stops at '-'.
                while (cursor < text.length() && (Character.isJavaIdentifierPart(text.charAt(cursor)) || text.charAt(cursor) == '.')) {
                    cursor++;
                }
                text.getChars(start, cursor, out, start);
                regex = false;
                previous = "literal";
                continue;
            }
            out[cursor++] = current;
            if (current == '{') {
                braces++;
                // A '{' after one of these tokens opens an object literal, so a '/' after its '}'
                // is division; after any other token it opens a block and a '/' after the '}'
                // begins a regex.
                objects.push(Set.of("=", "(", "[", ",", ":", "return", "yield").contains(previous));
            }
            if (current == '}') {
                // At brace depth 0 inside a substitution this '}' closes the ${, already copied to
                // the mask, and returns to template().
                if (template && braces == 0) {
                    return;
                }
                braces--;
            }
            if (current == '(') {
                parens.push(CONTROL.contains(previous));
            }
            if (current == ')') {
                // After ')', a regex is allowed only when the parentheses followed if, while, for,
                // switch, catch or with, as in if (x) /re/.test(s).
                regex = !parens.isEmpty() && parens.pop();
            } else if (current == '}') {
                regex = objects.isEmpty() || !objects.pop();
            } else if (current == '+' && next == '+' || current == '-' && next == '-') {
                out[cursor++] = next;
            } else {
                // After ']' or '.' a '/' is division; after any other punctuation it begins a
                // regex.
                regex = current != ']' && current != '.';
            }
            previous = String.valueOf(current);
        }
    }

    /**
     * Consumes a quoted string from its opening quote; true on the matching close quote, false at
     * end of input or an unescaped line break. A backslash skips the next character, or both
     * characters of \r\n, so an escaped line break stays inside the string.
     */
    private boolean quoted(char quote) {
        cursor++;
        while (cursor < text.length()) {
            char value = text.charAt(cursor++);
            if (value == '\\') {
                if (cursor + 1 < text.length() && text.charAt(cursor) == '\r' && text.charAt(cursor + 1) == '\n') cursor++;
                cursor = Math.min(text.length(), cursor + 1);
            } else if (value == quote) {
                return true;
            } else if (value == '\n' || value == '\r') {
                return false;
            }
        }
        return false;
    }

    /**
     * Consumes a template body after the backtick; on ${ it copies the '{' and scans the
     * substitution as code until its closing '}', so strings and templates nested there are
     * handled. Returns true at the closing backtick, false at end of input.
     */
    private boolean template() {
        while (cursor < text.length()) {
            char value = text.charAt(cursor++);
            if (value == '\\') {
                cursor = Math.min(text.length(), cursor + 1);
            } else if (value == '`') {
                return true;
            } else if (value == '$' && cursor < text.length() && text.charAt(cursor) == '{') {
                out[cursor++] = '{';
                code(true);
            }
        }
        return false;
    }
}
