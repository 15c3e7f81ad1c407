/*
 * Checks a script's text statically and returns diagnostics without running it. checkAll tokenizes
 * the masked script with TOKEN, pairs brackets on a stack, and adds lexical and parser
 * diagnostics. When reference checking is on, brackets balance and no dynamic-code call is
 * present, it resolves identifiers through Bindings scopes to flag undeclared names and
 * client-only API calls. It then runs analyzeTree on a parsed tree, or falls back to analyzeTokens
 * heuristics when the parser is unavailable or gave no tree. Findings are sorted by severity
 * ordinal then position, and deduplicated, before they are returned; the check overloads keep only
 * the first non-INFO one.
 */
package top.symebex.script;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import top.symebex.script.tools.ScriptApiRegistry;

/** Deterministic script analysis; user JavaScript is never executed. */
public final class ScriptStaticCheck {
    /**
     * An identifier starts with '$', '_' or a letter and continues with letters, digits or
     * combining marks.
     */
    private static final String ID = "[$_\\p{L}][$_\\p{L}\\p{N}\\p{M}]*";
    /**
     * Alternatives are tried left to right, so multi-character operators such as '===' and '?.'
     * win over the single-character fallback. Numbers swallow following word characters and dots,
     * so '10n' or '1_000' stay one token for analyzeTokens to inspect.
     */
    private static final Pattern TOKEN = Pattern.compile(ID + "|[0-9][\\w.]*|\\?\\?=|&&=|\\|\\|=|=>|\\?\\?|\\?\\.|\\.\\.\\.|===|!==|==|!=|<=|>=|\\+\\+|--|[^\\s]");
    /**
     * Words skipped by reference resolution; contextual words like get, set and of are included so
     * they are never reported as undeclared.
     */
    private static final Set<String> KEYWORDS = Set.of("true", "false", "null", "return", "break", "continue", "debugger", "else", "try", "catch", "finally", "do", "throw", "yield", "this", "super", "var", "let", "const", "function", "class", "if", "while", "for", "switch", "case", "default", "new", "delete", "typeof", "void", "instanceof", "in", "of", "with", "async", "await", "extends", "static", "get", "set", "import", "export");
    /**
     * Names seeded into the global scope of every Bindings, alongside the API registry roots and
     * caller-supplied globals.
     */
    private static final Set<String> GLOBALS = Set.of("undefined", "NaN", "Infinity", "arguments", "Object", "Array", "String", "Number", "Boolean", "Math", "Date", "JSON", "RegExp", "Error", "TypeError", "ReferenceError", "SyntaxError", "RangeError", "EvalError", "URIError", "Map", "Set", "WeakMap", "WeakSet", "Promise", "Symbol", "ArrayBuffer", "DataView", "Int8Array", "Uint8Array", "Uint8ClampedArray", "Int16Array", "Uint16Array", "Int32Array", "Uint32Array", "Float32Array", "Float64Array", "Java", "JavaImporter", "Packages", "java", "javax", "org", "com", "net", "print", "load", "loadWithNewGlobal", "exit", "quit", "readFully", "readLine", "eval", "parseInt", "parseFloat", "isNaN", "isFinite", "encodeURI", "decodeURI", "encodeURIComponent", "decodeURIComponent", "log", "dump", "PosZero", "AnimationType", "EntitiesType", "RoleType", "JobType", "SideType", "PotionEffectType", "ParticleType", "importClass", "importPackage", "API", "NpcAPI", "npc", "player", "world", "block", "item", "event", "script", "target");
    /**
     * When any of these is immediately followed by '(', reference checks are skipped for the whole
     * script, since such calls can introduce names the token scan cannot see.
     */
    private static final Set<String> DYNAMIC = Set.of("eval", "load", "loadWithNewGlobal", "with", "importClass", "importPackage");

    private ScriptStaticCheck() {}

    /**
     * Defaults to reference checking on and no hook names.
     */
    public static ScriptDiagnostic check(String script, Set<String> additionalGlobals) {
        return firstActionable(checkAll(script, additionalGlobals, true, Set.of()));
    }

    public static ScriptDiagnostic check(String script, Set<String> additionalGlobals, boolean references) {
        return firstActionable(checkAll(script, additionalGlobals, references, Set.of()));
    }

    /**
     * Because checkAll has already sorted by severity ordinal and position, this yields the
     * earliest non-INFO finding of the lowest ordinal, or null when only INFO findings exist.
     */
    private static ScriptDiagnostic firstActionable(List<ScriptDiagnostic> findings) {
        return findings.stream().filter(item -> item.severity != ScriptDiagnostic.Severity.INFO).findFirst().orElse(null);
    }

    public static List<ScriptDiagnostic> checkAll(String script, Set<String> additionalGlobals, boolean references, Set<String> hooks) {
        // Null or blank input yields an empty list rather than an error.
        if (script == null || script.isBlank()) return List.of();
        // Tokens are matched on the masked text, while hints measure offsets and quote text
        // against the original script.
        String code = ScriptApiCompletion.mask(script); List<Token> tokens = new ArrayList<>(); Matcher m = TOKEN.matcher(code);
        List<Integer> stack = new ArrayList<>(); List<ScriptDiagnostic> findings = new ArrayList<>(); boolean balanced = true;
        while (m.find()) { Token t = new Token(m.group(), m.start()); int index = tokens.size(); tokens.add(t);
            // The stack holds token indices of opening brackets still waiting for a closer.
            if (t.is("(", "[", "{")) stack.add(index);
            if (t.is(")", "]", "}")) {
                // A closer with nothing open is reported and skipped, so it never receives a pair.
                if (stack.isEmpty()) { findings.add(hint(script, t.offset, t.text.length(), "unexpected_bracket", t.text, ScriptDiagnostic.Severity.ERROR)); balanced = false; continue; }
                // A mismatched pair such as '(' then ']' pops the opener anyway and reports it as
                // unclosed; both tokens keep pair -1.
                int open = stack.remove(stack.size()-1);
                if ((tokens.get(open).text + t.text).matches("\\(\\)|\\[\\]|\\{\\}")) { tokens.get(open).pair = index; t.pair = open; }
                else { Token o = tokens.get(open); findings.add(hint(script, o.offset, o.text.length(), "unclosed_bracket", o.text, ScriptDiagnostic.Severity.ERROR)); balanced = false; }
            }
        }
        // Openers left on the stack after the last token are each reported as unclosed.
        for (int open : stack) { Token t = tokens.get(open); findings.add(hint(script, t.offset, t.text.length(), "unclosed_bracket", t.text, ScriptDiagnostic.Severity.ERROR)); balanced = false; }
        var lexicalIssues = ScriptLexical.issues(script);
        var parsed = ScriptNashornAnalyzer.parse(script);
        for (var issue : lexicalIssues) {
            // Template literals are reported only when the parser is unavailable; otherwise the
            // parser handles them.
            if (issue.kind().equals("template_literal")) {
                if (!parsed.available()) findings.add(hint(script, issue.offset(), issue.length(), "unsupported_syntax", "template literal", ScriptDiagnostic.Severity.ERROR));
            } else {
                findings.add(hint(script, issue.offset(), issue.length(), issue.kind(), issue.subject(), ScriptDiagnostic.Severity.ERROR));
            }
        }
        findings.addAll(parsed.diagnostics());
        boolean dynamic = false;
        // Dynamic-code detection only runs when references are wanted and brackets balance, and
        // stops at the first match.
        if (references && balanced) for (int i=0;i<tokens.size();i++) if (DYNAMIC.contains(tokens.get(i).text) && at(tokens, i+1).equals("(")) { dynamic = true; break; }
        boolean referencesEnabled = references && balanced && !dynamic;
        if (referencesEnabled) {
            // collect marks declaration tokens as bindings and fills scope name sets before any
            // lookups.
            Bindings bindings = new Bindings(tokens, additionalGlobals == null ? Set.of() : additionalGlobals); bindings.collect();
            // identifier() tests only the first character, so numeric tokens are excluded here.
            for (int i=0;i<tokens.size();i++) { Token t = tokens.get(i); if (!t.identifier() || t.binding || KEYWORDS.contains(t.text)) continue;
                // Property names after '.' or '?.' are member accesses, not variable reads.
                String prev = at(tokens, i-1), next = at(tokens, i+1); if (prev.equals(".") || prev.equals("?.")) continue;
                // For a registry root followed by '.', the dotted chain is gathered until a
                // non-identifier; for example 'a.b.c(' yields path 'a.b.c', which is flagged only
                // when called and registered as client-only.
                if (top.symebex.script.tools.ScriptApiRegistry.roots().containsKey(t.text) && next.equals(".")) {
                    StringBuilder path = new StringBuilder(t.text); int j = i+1;
                    while (at(tokens, j).equals(".") && j+1 < tokens.size() && tokens.get(j+1).identifier()) {
                        path.append('.').append(tokens.get(j+1).text); j += 2;
                    }
                    if (at(tokens, j).equals("(") && top.symebex.script.tools.ScriptApiRegistry.isClientOnly(path.toString())) {
                        findings.add(hint(script, t.offset, t.text.length(), "client_only", path.toString(), ScriptDiagnostic.Severity.ERROR));
                    }
                }
                // Names before ':' at a statement or object-literal start are labels or keys, and
                // names after break or continue are labels; none of these are reads.
                if (next.equals(":") && (prev.equals("{") || prev.equals(",") || prev.equals(";") || i == 0)
                    || prev.equals("break") || prev.equals("continue") || bindings.declared(t.text, i)) continue;
                findings.add(hint(script, t.offset, t.text.length(), "undeclared", t.text, ScriptDiagnostic.Severity.WARN));
            }
        }
        // Tree analysis and token analysis are alternatives except when the parser is available
        // but returned no tree, where only analyzeTokens runs.
        if (parsed.tree() != null) analyzeTree(script, parsed.tree(), tokens, referencesEnabled, hooks == null ? Set.of() : hooks, findings);
        if (!parsed.available() || parsed.tree() == null) analyzeTokens(script, tokens, referencesEnabled, additionalGlobals == null ? Set.of() : additionalGlobals, hooks == null ? Set.of() : hooks, findings);
        // Position is rebuilt from line and column with offset(), since diagnostics do not keep
        // raw offsets.
        findings.sort(Comparator.comparingInt((ScriptDiagnostic item) -> item.severity.ordinal()).thenComparingInt(item -> offset(script, item.line, item.column)));
        Map<String, ScriptDiagnostic> unique = new LinkedHashMap<>();
        // After sorting, the first finding for each severity, line, column and hint key is kept;
        // for example both reference passes may report the same undeclared name at one spot and
        // only one survives.
        for (var finding : findings) unique.putIfAbsent(finding.severity + ":" + finding.line + ":" + finding.column + ":" + finding.hintKey, finding);
        return List.copyOf(unique.values());
    }

    /**
     * Shortcut reporting a token's own text and span as an ERROR.
     */
    private static ScriptDiagnostic hint(String script, Token token, String kind) {
        return hint(script, token.offset, token.text.length(), kind, token.text, ScriptDiagnostic.Severity.ERROR);
    }

    /**
     * The offset is clamped into the script, then newlines before it are counted; for 'a\nbc' and
     * offset 3, line is 2, start is 2, and the 1-based column is 2. Negative lengths become 0.
     */
    private static ScriptDiagnostic hint(String script, int offset, int length, String kind, String subject, ScriptDiagnostic.Severity severity) {
        int safe = Math.max(0, Math.min(script.length(), offset)), line = 1, start = 0;
        for (int i=0;i<safe;i++) if (script.charAt(i) == '\n') { line++; start = i + 1; }
        return new ScriptDiagnostic(line, safe - start + 1, ScriptDiagnostic.hash(script),
            "Static check: " + kind + " '" + subject + "'. No script was executed.", "symebex.script." + kind, subject, Math.max(0, length), severity);
    }

    private static int offset(String source, int line, int column) {
        int start = 0;
        for (int i = 1; i < line; i++) { int next = source.indexOf('\n', start); if (next < 0) return source.length(); start = next + 1; }
        return Math.min(source.length(), start + Math.max(0, column - 1));
    }

    /**
     * Works on the parsed tree and uses tokens only to count identifier reads when references are
     * enabled.
     */
    private static void analyzeTree(String script, Object tree, List<Token> tokens, boolean references, Set<String> hooks, List<ScriptDiagnostic> findings) {
        List<Object> nodes = ScriptNashornAnalyzer.nodes(tree);
        // Counts every non-binding, non-keyword identifier outside member access, keyed by name
        // only, regardless of scope.
        Map<String, Integer> referenceCount = new HashMap<>();
        if (references) {
            for (int i = 0; i < tokens.size(); i++) {
                Token token = tokens.get(i);
                if (token.identifier() && !token.binding && !KEYWORDS.contains(token.text)
                        && !at(tokens, i - 1).equals(".") && !at(tokens, i - 1).equals("?.")) {
                    referenceCount.merge(token.text, 1, Integer::sum);
                }
            }
        }
        for (Object node : nodes) {
            int start = ScriptNashornAnalyzer.start(node);
            int end = ScriptNashornAnalyzer.end(node, script.length());
            if (ScriptNashornAnalyzer.is(node, "BlockTree")) {
                List<?> statements = ScriptNashornAnalyzer.list(node, "getStatements");
                if (statements.isEmpty()) {
                    // The span is one character, or zero when the block starts at the script's
                    // end.
                    findings.add(hint(script, start, Math.min(1, script.length() - start), "empty_block", "{}", ScriptDiagnostic.Severity.WARN));
                }
                // Only direct statements of this block are considered, and only return or throw
                // sets the flag; every later sibling is then reported as INFO.
                boolean terminated = false;
                for (Object statement : statements) {
                    if (terminated) {
                        findings.add(hint(script, ScriptNashornAnalyzer.start(statement),
                            Math.max(1, ScriptNashornAnalyzer.end(statement, script.length()) - ScriptNashornAnalyzer.start(statement)),
                            "unreachable", "", ScriptDiagnostic.Severity.INFO));
                    }
                    if (ScriptNashornAnalyzer.is(statement, "ReturnTree") || ScriptNashornAnalyzer.is(statement, "ThrowTree")) {
                        terminated = true;
                    }
                }
            }
            if (ScriptNashornAnalyzer.is(node, "FunctionDeclarationTree") && references) {
                String name = ScriptNashornAnalyzer.identifier(node);
                // Function names listed in hooks are treated as used even with no reads in the
                // script.
                if (!name.isEmpty() && !hooks.contains(name) && referenceCount.getOrDefault(name, 0) == 0) {
                    Object id = ScriptNashornAnalyzer.get(node, "getName");
                    int position = ScriptNashornAnalyzer.start(id);
                    findings.add(hint(script, position, name.length(), "unused_function", name, ScriptDiagnostic.Severity.INFO));
                }
            }
            if (ScriptNashornAnalyzer.is(node, "VariableTree") && references) {
                Object target = ScriptNashornAnalyzer.get(node, "getBinding");
                // Only plain identifier bindings are checked; destructuring targets are not
                // examined here.
                if (ScriptNashornAnalyzer.is(target, "IdentifierTree")) {
                    String name = ScriptNashornAnalyzer.identifier(target);
                    if (!name.isEmpty() && referenceCount.getOrDefault(name, 0) == 0) {
                        int position = ScriptNashornAnalyzer.start(target);
                        findings.add(hint(script, position, name.length(), "unused_variable", name, ScriptDiagnostic.Severity.INFO));
                    }
                }
            }
            if (ScriptNashornAnalyzer.is(node, "IfTree")) {
                Object condition = ScriptNashornAnalyzer.get(node, "getCondition");
                Object alternative = ScriptNashornAnalyzer.get(node, "getElseStatement");
                if (ScriptNashornAnalyzer.is(alternative, "IfTree")) {
                    // Conditions are compared as trimmed source text, so 'a' and '(a)' count as
                    // different.
                    String current = source(script, condition).trim();
                    String nested = source(script, ScriptNashornAnalyzer.get(alternative, "getCondition")).trim();
                    if (!current.isEmpty() && current.equals(nested)) {
                        // Two characters are marked at the start of the nested if node.
                        findings.add(hint(script, ScriptNashornAnalyzer.start(alternative), 2, "duplicate_condition", current, ScriptDiagnostic.Severity.WARN));
                    }
                }
            }
            if (ScriptNashornAnalyzer.is(node, "SwitchTree")) {
                Map<String, Object> seen = new HashMap<>();
                for (Object branch : ScriptNashornAnalyzer.list(node, "getCases")) {
                    Object expression = ScriptNashornAnalyzer.get(branch, "getExpression");
                    // A null expression marks the default branch, which is never compared.
                    if (expression == null) continue;
                    String value = source(script, expression).trim();
                    // putIfAbsent keeps the first branch per expression text, so each later repeat
                    // is reported at its own position.
                    Object previous = seen.putIfAbsent(value, branch);
                    if (previous != null) findings.add(hint(script, ScriptNashornAnalyzer.start(branch), Math.max(1, ScriptNashornAnalyzer.end(branch, script.length()) - ScriptNashornAnalyzer.start(branch)), "duplicate_case", value, ScriptDiagnostic.Severity.WARN));
                }
            }
            // A loop with a constant condition is reported only when no break, return or throw
            // appears anywhere inside its body.
            if (isConstantLoop(node, script) && !terminatesLoopBody(ScriptNashornAnalyzer.get(node, "getStatement"))) {
                findings.add(hint(script, start, Math.max(1, end - start), "possible_infinite_loop", "loop", ScriptDiagnostic.Severity.WARN));
            }
        }
    }

    private static String source(String script, Object node) {
        if (node == null) return "";
        int start = ScriptNashornAnalyzer.start(node);
        int end = ScriptNashornAnalyzer.end(node, script.length());
        // An empty or inverted span yields an empty string, which the callers treat as no match.
        return start >= end ? "" : script.substring(start, end);
    }

    private static boolean isConstantLoop(Object node, String script) {
        if (!ScriptNashornAnalyzer.is(node, "WhileLoopTree") && !ScriptNashornAnalyzer.is(node, "DoWhileLoopTree")
                && !ScriptNashornAnalyzer.is(node, "ForLoopTree")) {
            return false;
        }
        Object condition = ScriptNashornAnalyzer.get(node, "getCondition");
        // A missing condition, as in 'for(;;)', counts as constant; otherwise parentheses and
        // whitespace are stripped, so '( true )' becomes 'true'.
        return condition == null || source(script, condition).replaceAll("[()\\s]", "").equals("true");
    }

    private static boolean terminatesLoopBody(Object body) {
        if (body == null) return false;
        // Every descendant node is searched, so a break inside a nested loop or function also
        // counts as an exit.
        for (Object child : ScriptNashornAnalyzer.nodes(body)) {
            if (ScriptNashornAnalyzer.is(child, "BreakTree") || ScriptNashornAnalyzer.is(child, "ReturnTree")
                    || ScriptNashornAnalyzer.is(child, "ThrowTree")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Token-only heuristics mirroring analyzeTree, plus syntax checks the parser would otherwise
     * perform.
     */
    private static void analyzeTokens(String script, List<Token> tokens, boolean references, Set<String> additionalGlobals, Set<String> hooks, List<ScriptDiagnostic> findings) {
        for (int i=0;i<tokens.size();i++) {
            Token t = tokens.get(i); String prev = at(tokens, i-1), next = at(tokens, i+1);
            // Each of these operator tokens is reported as unsupported wherever it appears.
            if (t.is("?.", "??", "??=", "&&=", "||=", "=>", "...")) findings.add(hint(script, t.offset, t.text.length(), "unsupported_syntax", t.text, ScriptDiagnostic.Severity.ERROR));
            // Skipped when used as a property name after '.' or as an object key before ':'.
            if (t.is("class", "import", "export") && !prev.equals(".") && !next.equals(":")) findings.add(hint(script, t.offset, t.text.length(), "unsupported_syntax", t.text, ScriptDiagnostic.Severity.ERROR));
            // let or const counts as a declaration only when followed by '[' or an identifier-like
            // token.
            if (t.is("let", "const") && !prev.equals(".") && (next.equals("[") || !next.isEmpty() && Character.isJavaIdentifierStart(next.charAt(0)))) findings.add(hint(script, t.offset, t.text.length(), "unsupported_syntax", t.text, ScriptDiagnostic.Severity.ERROR));
            if (t.text.equals("function")) {
                // Steps past an optional '*' and an optional function name to reach the parameter
                // list.
                int p = i + 1; if (at(tokens, p).equals("*")) p++; if (!at(tokens, p).equals("(")) p++;
                if (at(tokens, p).equals("(") && tokens.get(p).pair > p)
                    for (int j=p+1;j<tokens.get(p).pair;j++) if (at(tokens, j).equals("=")) {
                        Token u = tokens.get(j); findings.add(hint(script, u.offset, u.text.length(), "unsupported_syntax", "default parameter", ScriptDiagnostic.Severity.ERROR)); break;
                    }
            }
            // Integer-like tokens ending in 'n' or with '_' between digits, such as '10n' or
            // '1_000', are flagged; tokens containing a dot do not match the first pattern.
            if (t.text.matches("[0-9][0-9A-Za-z_]*") && (t.text.endsWith("n") || t.text.matches(".*\\d_\\d.*"))) findings.add(hint(script, t.offset, t.text.length(), "unsupported_syntax", t.text, ScriptDiagnostic.Severity.ERROR));
            // The block is empty when '{' is paired with the very next token.
            if (t.text.equals("{") && t.pair == i + 1 && (prev.equals(")") || Set.of("else", "try", "finally", "do").contains(prev)))
                findings.add(hint(script, t.offset, 1, "empty_block", "{}", ScriptDiagnostic.Severity.WARN));
            if (t.text.equals("return") || t.text.equals("throw")) {
                int j = i + 1;
                // Scans to the statement's ';' or '}', jumping over whole bracket groups so nested
                // separators are ignored.
                while (j < tokens.size() && !tokens.get(j).is(";", "}")) { if (tokens.get(j).pair > j) j = tokens.get(j).pair; j++; }
                // A following token other than '}', case or default is unreachable; return
                // directly after ')' or else is skipped, as it may be an unbraced if or else body.
                // For 'return x; y();' the token 'y' is reported.
                if (at(tokens, j).equals(";") && j + 1 < tokens.size() && !at(tokens, j + 1).equals("}")
                        && !prev.equals(")") && !prev.equals("else") && !tokens.get(j + 1).is("case", "default")) {
                    Token u = tokens.get(j + 1); findings.add(hint(script, u.offset, Math.max(1, u.text.length()), "unreachable", "", ScriptDiagnostic.Severity.INFO));
                }
            }
            if (t.text.equals("while") && next.equals("(")) {
                int paren = tokens.get(i + 1).pair;
                // The condition counts as constant when it is `true` alone and the body is braced.
                if (paren > i + 1 && paren < tokens.size() && paren == i + 3 && at(tokens, i + 2).equals("true") && at(tokens, paren + 1).equals("{")) {
                    int open = paren + 1, close = tokens.get(open).pair;
                    if (close > open && close < tokens.size() && !hasLoopExit(tokens, open, close)) {
                        // The span runs from 'while' through the body's closing brace.
                        findings.add(hint(script, t.offset, tokens.get(close).offset + 1 - t.offset, "possible_infinite_loop", "while(true)", ScriptDiagnostic.Severity.WARN));
                    }
                }
            }
            if (t.text.equals("for") && next.equals("(")) {
                int paren = tokens.get(i + 1).pair;
                if (paren > i + 1 && paren < tokens.size() && at(tokens, paren + 1).equals("{")) {
                    int semicolon = -1;
                    // Finds the first ';' in the header; a second ';' right after it means an
                    // empty condition, as in 'for (i = 0;; i++)'.
                    for (int search = i + 2; search < paren; search++) if (at(tokens, search).equals(";")) { semicolon = search; break; }
                    int open = paren + 1, close = tokens.get(open).pair;
                    if (semicolon >= 0 && at(tokens, semicolon + 1).equals(";") && close > open && close < tokens.size() && !hasLoopExit(tokens, open, close)) {
                        findings.add(hint(script, t.offset, 3, "possible_infinite_loop", "for(;;)", ScriptDiagnostic.Severity.WARN));
                    }
                }
            }
            if (t.text.equals("if") && next.equals("(")) {
                int paren = tokens.get(i + 1).pair;
                if (paren > i + 1 && paren < tokens.size()) {
                    // A braced then-block is skipped; with an unbraced one, 'else' is not found
                    // right after ')' and nothing is compared.
                    int p = paren + 1; if (at(tokens, p).equals("{") && tokens.get(p).pair > p) p = tokens.get(p).pair + 1;
                    // Compares the text between the two condition parentheses, as in 'if (a) {...}
                    // else if (a)'.
                    if (at(tokens, p).equals("else") && at(tokens, p+1).equals("if") && at(tokens, p+2).equals("(") && sameSource(script, tokens, i+2, paren, p+3, tokens.get(p+2).pair))
                        findings.add(hint(script, tokens.get(p+1).offset, 2, "duplicate_condition", "if", ScriptDiagnostic.Severity.WARN));
                }
            }
            if (t.text.equals("switch") && next.equals("(")) {
                int paren = tokens.get(i + 1).pair;
                if (paren > i + 1 && paren < tokens.size() && at(tokens, paren+1).equals("{")) {
                    // continue here moves on to the next outer token when the switch body has no
                    // valid closing brace.
                    int body = paren + 1, close = tokens.get(body).pair; if (close <= body || close >= tokens.size()) continue;
                    Set<String> seen = new HashSet<>();
                    // Nested bracket groups are jumped over, so case labels of inner switches are
                    // not mixed into this one.
                    for (int a=body+1;a<close;a++) if (tokens.get(a).pair > a) a = tokens.get(a).pair; else if (at(tokens, a).equals("case")) {
                        int b=a+1; while (b<close && !at(tokens, b).equals(":")) { if (tokens.get(b).pair>b) b=tokens.get(b).pair; b++; }
                        // The case expression is the trimmed text from after 'case' up to its ':'
                        // at the same nesting level.
                        String expression = b > a+1 ? script.substring(tokens.get(a+1).offset, tokens.get(Math.min(b, close)).offset).trim() : "";
                        if (!seen.add(expression)) findings.add(hint(script, tokens.get(a).offset, Math.max(1, b < tokens.size() ? tokens.get(b).offset - tokens.get(a).offset : 4), "duplicate_case", expression, ScriptDiagnostic.Severity.WARN));
                        a=b;
                    }
                }
            }
        }
        // The remaining checks need reference analysis, which checkAll enables only for balanced
        // brackets.
        if (!references) return;
        boolean dynamic = false;
        // Same dynamic-code test as in checkAll, scanning every token without stopping early.
        for (int i=0;i<tokens.size();i++) if (DYNAMIC.contains(at(tokens,i)) && at(tokens,i+1).equals("(")) dynamic = true;
        if (dynamic) return;
        Bindings bindings = new Bindings(tokens, additionalGlobals); bindings.collect();
        Map<String, Integer> reads = new HashMap<>();
        for (int i=0;i<tokens.size();i++) { Token t = tokens.get(i);
            if (!t.identifier() || t.binding || KEYWORDS.contains(t.text) || at(tokens,i-1).equals(".") || at(tokens,i-1).equals("?.")) continue;
            // checkAll's own reference pass reports the same undeclared names at the same spots;
            // its deduplication keeps one.
            reads.merge(t.text, 1, Integer::sum); if (!bindings.declared(t.text, i)) findings.add(hint(script, t.offset, t.text.length(), "undeclared", t.text, ScriptDiagnostic.Severity.WARN));
        }
        for (int i=0;i<tokens.size();i++) {
            if (at(tokens,i).equals("function") && i+1 < tokens.size() && tokens.get(i+1).identifier()) {
                String name = at(tokens, i+1);
                // A named function with zero reads is unused unless its name is one of the hooks.
                if (!hooks.contains(name) && reads.getOrDefault(name, 0) == 0) {
                    findings.add(hint(script, tokens.get(i+1).offset, name.length(), "unused_function", name, ScriptDiagnostic.Severity.INFO));
                }
            }
            // Walks the declaration list up to ';', ')', 'in' or 'of', skipping bracket groups so
            // initializer contents are not taken as declared names.
            if (tokens.get(i).is("var", "let", "const")) for (int j=i+1;j<tokens.size()&&!tokens.get(j).is(";",")","in","of");j++) {
                Token t=tokens.get(j); if (t.binding && t.identifier() && reads.getOrDefault(t.text, 0)==0)
                    findings.add(hint(script, t.offset, t.text.length(), "unused_variable", t.text, ScriptDiagnostic.Severity.INFO));
                if (t.is("(", "[", "{")) j=Math.max(j, t.pair);
            }
        }
    }

    /**
     * Searches tokens strictly between the braces at any nesting depth, including nested
     * functions.
     */
    private static boolean hasLoopExit(List<Token> tokens, int open, int close) {
        for (int i = open + 1; i < close; i++) {
            if (tokens.get(i).is("break", "return", "throw")) return true;
        }
        return false;
    }

    /**
     * Each span runs from the start token's offset up to the end token's offset, exclusive,
     * trimmed; an empty span never matches.
     */
    private static boolean sameSource(String script, List<Token> tokens, int aStart, int aEnd, int bStart, int bEnd) {
        if (aStart >= aEnd || bStart >= bEnd) return false;
        String left = script.substring(tokens.get(aStart).offset, tokens.get(aEnd).offset).trim();
        String right = script.substring(tokens.get(bStart).offset, tokens.get(bEnd).offset).trim();
        return left.equals(right);
    }

    /**
     * Out-of-range indices yield an empty string, so lookarounds at either end never throw.
     */
    private static String at(List<Token> tokens, int index) { return index >= 0 && index < tokens.size() ? tokens.get(index).text : ""; }

    /**
     * pair is the index of the matching bracket or -1; binding marks a declaration site so it is
     * not counted as a read.
     */
    private static final class Token { final String text; final int offset; int pair=-1; boolean binding;
        Token(String text, int offset) { this.text=text; this.offset=offset; }
        boolean identifier() { return Character.isJavaIdentifierStart(text.charAt(0)); }
        boolean is(String... values) { return List.of(values).contains(text); }
    }
    /**
     * Covers an inclusive token-index range; start is widened by collect to take in parameter
     * lists, and function marks where var declarations land.
     */
    private static final class Scope { int start; final int end; boolean function; final Set<String> names=new HashSet<>();
        Scope(int start,int end){this.start=start;this.end=end;} boolean contains(int i){return i>=start&&i<=end;}
    }
    /**
     * The global scope spans all tokens, and each '{' starts a scope ending at its paired '}';
     * this relies on the balanced brackets checkAll requires.
     */
    private static final class Bindings {
        final List<Token> tokens; final List<Scope> scopes=new ArrayList<>(); final Scope global;
        Bindings(List<Token> tokens, Set<String> additionalGlobals) { this.tokens=tokens; global=new Scope(0,tokens.size()); global.function=true;
            global.names.addAll(GLOBALS); global.names.addAll(top.symebex.script.tools.ScriptApiRegistry.roots().keySet()); global.names.addAll(additionalGlobals); scopes.add(global);
            for(int i=0;i<tokens.size();i++) if(at(tokens,i).equals("{")) scopes.add(new Scope(i,tokens.get(i).pair)); }
        /**
         * Picks the smallest span containing the index, limited to function scopes when asked;
         * ties go to the scope added later.
         */
        Scope scope(int index, boolean function){Scope result=global;for(var s:scopes)if(function?s.function&&s.contains(index):s.contains(index))if(s.end-s.start<=result.end-result.start)result=s;return result;}
        /**
         * Lookup is by token range only, so a name declared later in an enclosing scope still
         * counts as declared.
         */
        boolean declared(String name,int index){for(var s:scopes)if(s.contains(index)&&s.names.contains(name))return true;return false;}
        /**
         * Ignores indices out of range and tokens that are not identifiers.
         */
        void bind(int index, Scope scope){if(index<0||index>=tokens.size()||!tokens.get(index).identifier())return;tokens.get(index).binding=true;scope.names.add(at(tokens,index));}
        /**
         * Passes run in order: the first turns function bodies into function scopes, so the var
         * pass can find them; for loops get their own scopes before let and const bind.
         */
        void collect(){
            // For function or catch, the block after ')' is reused and its start moved to '(' so
            // parameters fall inside it. A name after '=', '(', ',', ':' or return binds inside
            // the function's own scope; otherwise it binds in the enclosing scope.
            for(int i=0;i<tokens.size();i++){ String t=at(tokens,i); if(t.equals("function")||t.equals("catch")){int p=i+1;if(at(tokens,p).equals("*"))p++;int name=-1;if(!at(tokens,p).equals("("))name=p++;if(at(tokens,p).equals("(")){int close=tokens.get(p).pair;if(at(tokens,close+1).equals("{")){Scope s=scope(close+1,false);s.start=p;s.function=t.equals("function");if(name>=0){boolean expr=Set.of("=","(",",",":","return").contains(at(tokens,i-1));bind(name,expr?s:scope(i,false));}patterns(p+1,close,s);}}}
                else if(t.equals("=>")){int end=expressionEnd(i+1,tokens.size());Scope s;if(at(tokens,i+1).equals("{"))s=scope(i+1,false);else{s=new Scope(i+1,end-1);scopes.add(s);}s.function=true;if(at(tokens,i-1).equals(")")){s.start=tokens.get(i-1).pair;patterns(s.start+1,i-1,s);}else{s.start=i-1;bind(i-1,s);}}
                else if(t.equals("class"))bind(i+1,scope(i,false));
                else if(tokens.get(i).identifier()&&at(tokens,i+1).equals("(")&&!KEYWORDS.contains(t)){int close=tokens.get(i+1).pair;if(at(tokens,close+1).equals("{")&&Set.of("{",",","}","get","set","static","async").contains(at(tokens,i-1))){tokens.get(i).binding=true;Scope s=scope(close+1,false);s.start=i+1;s.function=true;patterns(i+2,close,s);}}
            }
            // Each for loop gets a scope from 'for' to its body's end, so let in the header binds
            // there while var still goes to the enclosing function scope.
            for(int i=0;i<tokens.size();i++)if(at(tokens,i).equals("for")&&at(tokens,i+1).equals("(")){int close=tokens.get(i+1).pair;int end=at(tokens,close+1).equals("{")?tokens.get(close+1).pair:expressionEnd(close+1,tokens.size());scopes.add(new Scope(i,end));}
            // var binds in the nearest function scope; let and const bind in the innermost scope.
            for(int i=0;i<tokens.size();i++)if(tokens.get(i).is("var","let","const")){Scope s=scope(i,at(tokens,i).equals("var"));int end=i+1;while(end<tokens.size()&&!tokens.get(end).is(";",")","in","of")){if(tokens.get(end).is("(","[","{"))end=tokens.get(end).pair;end++;}patterns(i+1,end,s);}
        }
        /**
         * Stops at the first separator at this nesting level, jumping over bracket groups; returns
         * limit when none is found.
         */
        int expressionEnd(int start,int limit){int i=start;for(;i<limit&&!tokens.get(i).is(",",";",")","]","}","in","of");i++){if(tokens.get(i).is("(","[","{"))i=tokens.get(i).pair;}return i;}
        /**
         * Reads comma-separated patterns with optional '=' defaults, so 'a = 1, {b} = c' binds a
         * and b; stops at the first token that is not a comma.
         */
        void patterns(int start,int end,Scope s){for(int i=start;i<end;i++){int next=pattern(i,end,s);if(next<=i)return;i=next;if(at(tokens,i).equals("="))i=expressionEnd(i+1,end);if(!at(tokens,i).equals(","))return;}}
        /**
         * Binds a plain or rest identifier, or recurses into object and array destructuring;
         * object keys before ':' are marked as bindings but not added, and computed keys are
         * skipped. Returns the index after the pattern, or i unchanged when no pattern starts
         * there.
         */
        int pattern(int i,int end,Scope s){if(i>=end)return i;if(at(tokens,i).equals("..."))return pattern(i+1,end,s);Token t=tokens.get(i);if(t.identifier()){bind(i,s);return i+1;}if(!t.is("{","["))return i;int close=t.pair;boolean object=t.text.equals("{");int j=i+1;while(j<close){if(at(tokens,j).equals(",")){j++;continue;}if(object&&at(tokens,j).equals("[")){j=tokens.get(j).pair+1;if(at(tokens,j).equals(":"))j++;}else if(object&&at(tokens,j+1).equals(":")){tokens.get(j).binding=true;j+=2;}int next=pattern(j,close,s);if(next<=j)return close+1;j=next;if(at(tokens,j).equals("="))j=expressionEnd(j+1,close);}return close+1;}
    }
}
