/*
 * Runs ScriptStaticCheck over small scripts and matches findings by hint key and by character
 * offset, converting each finding's line and column back into an offset. It checks that an
 * unclosed bracket is reported at its opening bracket, and that an undeclared name is reported as
 * the only finding. It also checks that clean scripts give no findings, including one with a CRLF
 * line continuation inside a string, and that an unclosed string followed by a bare keyword is
 * reported without throwing.
 */
package bin.symebex.script;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ScriptStaticCheckTest {
    /**
     * Every check in this class uses the same settings and the single hook "init"; only the script
     * changes.
     */
    private static List<ScriptDiagnostic> check(String script) {
        return ScriptStaticCheck.checkAll(script, Set.of(), true, Set.of("init"));
    }

    /**
     * Hint keys carry the "symebex.script." prefix, so key "undeclared" matches
     * "symebex.script.undeclared".
     */
    private static boolean finds(List<ScriptDiagnostic> findings, String script, String key, int offset) {
        return findings.stream().anyMatch(d -> d.hintKey.equals("symebex.script." + key)
            && ScriptStaticCheck.offset(script, d.line, d.column) == offset);
    }

    @Test
    void findsAnUnclosedBracketAndAnUndeclaredNameAtTheirOffsets() {
        String unclosed = "function init(e) {\n  var a = [1, 2;\n}\n";
        assertTrue(finds(check(unclosed), unclosed, "unclosed_bracket", unclosed.indexOf('[')));
        // Reference checks need balanced brackets, so the undeclared name gets its own script.
        String undeclared = "function init(e) {\n  undeclaredThing.run();\n}\n";
        List<ScriptDiagnostic> findings = check(undeclared);
        assertEquals(1, findings.size());
        assertTrue(finds(findings, undeclared, "undeclared", undeclared.indexOf("undeclaredThing")));
        // "e" is the hook's parameter and "a" is declared with var, so this script must produce no
        // findings at all.
        assertEquals(List.of(), check("function init(e) {\n  var a = 1;\n  e.npc.say(a);\n}\n"));
    }

    @Test
    void aLineContinuedInACrlfStringAndATrailingFunctionKeywordAreReadAsWritten() {
        // The backslash before CRLF continues the string onto the next line, so 'x\ y' must read
        // as one closed string.
        assertEquals(List.of(), check("function init(e) {\r\n  var a = 'x\\\r\ny';\r\n  e.npc.say(a);\r\n}\r\n"));
        // The unclosed string leaves no syntax tree, so the token checks read up to the last token.
        String typing = "var a = 'x\nfunction";
        // The script ends right after the keyword "function", so the checks must stop at the last
        // token rather than read past the end.
        assertTrue(finds(assertDoesNotThrow(() -> check(typing)), typing, "unclosed_string", typing.indexOf('\'')));
    }
}
