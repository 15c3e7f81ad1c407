/*
 * Scans script text once to build a mask with the same length and line breaks, plus a list of
 * issues. In the mask, names, numbers and punctuation are kept and comments become blanks. Each
 * string or regex literal becomes a '0' at its opening character followed by blanks, and a
 * template keeps only its ${ } expressions. Because every offset lines up with the source, callers
 * can search the mask as plain text without hitting literal or comment content. code drives the
 * scan; template re-enters code for each ${ } part.
 */
package top.symebex.script;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Set;

final class ScriptLexical {
    /**
     * kind is unclosed_comment, unclosed_string or template_literal, and subject is the opening
     * text of the construct.
     */
    record Issue(int offset, int length, String kind, String subject) {
    }

    /**
     * After these keywords a '/' starts a regex rather than a division, as in return /x/.
     */
    private static final Set<String> PREFIX = Set.of("return", "throw", "case", "delete", "typeof",
            "void", "new", "yield", "else", "do", "in", "of", "instanceof", "await");
    /**
     * A parenthesised condition after these keywords may be followed directly by a regex, as in if
     * (a) /x/.test(b).
     */
    private static final Set<String> CONTROL = Set.of("if", "while", "for", "switch", "catch", "with");

    private final String text;
    private final char[] out;
    private int cursor;

    /**
     * Every position starts blank except carriage returns and newlines, which are copied so line
     * structure matches the source.
     */
    private ScriptLexical(String text) {
        this.text = text;
        out = new char[text.length()];
        Arrays.fill(out, ' ');
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '\n' || text.charAt(i) == '\r') {
                out[i] = text.charAt(i);
            }
        }
    }

    static String mask(String text) {
        // A fresh lexer is needed for each call, since the cursor and issue list are never reset.
        ScriptLexical lexer = new ScriptLexical(text);
        lexer.code(false);
        return new String(lexer.out);
    }

    static List<Issue> issues(String text) {
        ScriptLexical lexer = new ScriptLexical(text);
        lexer.code(false);
        return List.copyOf(lexer.issues);
    }

    private final List<Issue> issues = new ArrayList<>();

    /**
     * interpolation is true only when called from template. There, an unmatched '}' ends the ${ }
     * expression and hands control back.
     */
    private void code(boolean interpolation) {
        // regex tells whether a '/' at this point would open a regex literal. It starts true, so a
        // leading '/' is read as one.
        boolean regex = true;
        String previous = "";
        int braces = 0;
        // For each open paren or brace, the stack records whether a '/' right after its closing
        // partner should start a regex.
        Deque<Boolean> controlParens = new ArrayDeque<>();
        Deque<Boolean> objectBraces = new ArrayDeque<>();
        while (cursor < text.length()) {
            char c = text.charAt(cursor);
            char next = cursor + 1 < text.length() ? text.charAt(cursor + 1) : '\0';
            if (Character.isWhitespace(c)) {
                ++cursor;
            } else if (c == '/' && next == '/') {
                while (cursor < text.length() && text.charAt(cursor) != '\n') {
                    ++cursor;
                }
            } else if (c == '/' && next == '*') {
                int start = cursor;
                cursor += 2;
                int end = text.indexOf("*/", cursor);
                if (end < 0) {
                    issues.add(new Issue(start, 2, "unclosed_comment", "/*"));
                    cursor = text.length();
                } else {
                    cursor = end + 2;
                }
            } else if (c == '\'' || c == '"') {
                int start = cursor;
                out[cursor] = '0';
                if (!quoted(c)) {
                    issues.add(new Issue(start, 1, "unclosed_string", String.valueOf(c)));
                }
                regex = false;
                previous = "literal";
            } else if (c == '`') {
                int start = cursor;
                out[cursor++] = '0';
                if (!template()) {
                    issues.add(new Issue(start, 1, "unclosed_string", "`"));
                } else {
                    issues.add(new Issue(start, 1, "template_literal", "`"));
                }
                regex = false;
                previous = "literal";
            } else if (c == '/' && regex) {
                out[cursor++] = '0';
                boolean characterClass = false;
                while (cursor < text.length()) {
                    char r = text.charAt(cursor++);
                    if (r == '\\') {
                        cursor = Math.min(text.length(), cursor + 1);
                        continue;
                    }
                    if (r == '[') {
                        characterClass = true;
                    }
                    if (r == ']') {
                        characterClass = false;
                    }
                    if (r == '\n' || r == '\r') {
                        break;
                    }
                    if (r == '/' && !characterClass) {
                        while (cursor < text.length() && Character.isLetter(text.charAt(cursor))) {
                            ++cursor;
                        }
                        break;
                    }
                }
                regex = false;
                previous = "literal";
            } else if (Character.isJavaIdentifierStart(c)) {
                int start = cursor++;
                while (cursor < text.length() && Character.isJavaIdentifierPart(text.charAt(cursor))) {
                    ++cursor;
                }
                text.getChars(start, cursor, out, start);
                // A name after '.' is a property, so in a.return / 2 the slash is still a
                // division.
                boolean property = previous.equals(".");
                previous = text.substring(start, cursor);
                regex = !property && PREFIX.contains(previous);
            } else if (Character.isDigit(c)) {
                int start = cursor++;
                // Digits take identifier characters and dots, so 1.5e3 and 0xFF are copied whole,
                // while 1e-3 stops at '-'.
                while (cursor < text.length()
                        && (Character.isJavaIdentifierPart(text.charAt(cursor)) || text.charAt(cursor) == '.')) {
                    ++cursor;
                }
                text.getChars(start, cursor, out, start);
                regex = false;
                previous = "literal";
            } else {
                out[cursor++] = c;
                if (c == '{') {
                    braces++;
                    // A brace opened after =, (, [, a comma, a colon, return or yield counts as an
                    // object literal, and a '/' after its '}' is a division. After any other
                    // closing brace a '/' starts a regex.
                    objectBraces.push(Set.of("=", "(", "[", ",", ":", "return", "yield").contains(previous));
                }
                if (c == '}') {
                    // braces counts only this call's braces. In an interpolation, the first '}'
                    // with none open closes the ${ } and stays in the mask.
                    if (interpolation && braces == 0) {
                        return;
                    }
                    --braces;
                }
                if (c == '(') {
                    controlParens.push(CONTROL.contains(previous));
                }
                if (c == ')') {
                    regex = !controlParens.isEmpty() && controlParens.pop();
                } else if (c == '}') {
                    regex = objectBraces.isEmpty() || !objectBraces.pop();
                } else if (c == '+' && next == '+' || c == '-' && next == '-') {
                    out[cursor++] = next;
                } else {
                    // After ']' or '.' a '/' is a division; after any other punctuation it starts
                    // a regex.
                    regex = c != ']' && c != '.';
                }
                previous = String.valueOf(c);
            }
        }
    }

    /**
     * Starts on the opening quote and leaves the cursor after the closing one. Returns false when
     * the text ends or an unescaped line break comes first. A backslash skips the next character,
     * and an escaped \r\n counts as one.
     */
    private boolean quoted(char quote) {
        ++cursor;
        while (cursor < text.length()) {
            char c = text.charAt(cursor++);
            if (c == '\\') {
                if (cursor + 1 < text.length() && text.charAt(cursor) == '\r' && text.charAt(cursor + 1) == '\n') {
                    ++cursor;
                }
                cursor = Math.min(text.length(), cursor + 1);
                continue;
            }
            if (c == quote) {
                return true;
            }
            if (c == '\n' || c == '\r') {
                return false;
            }
        }
        return false;
    }

    /**
     * Starts after the opening backtick and returns true at the closing one. It returns false at
     * the end of the text, so a ${ that never closes also makes the template unclosed.
     */
    private boolean template() {
        while (cursor < text.length()) {
            char c = text.charAt(cursor++);
            if (c == '\\') {
                cursor = Math.min(text.length(), cursor + 1);
                continue;
            }
            if (c == '`') {
                return true;
            }
            if (c == '$' && cursor < text.length() && text.charAt(cursor) == '{') {
                // The '{' is copied, and code(true) scans up to the matching '}', so names used
                // inside ${ } stay visible in the mask.
                out[cursor++] = '{';
                code(true);
            }
        }
        return false;
    }
}
