/*
 * Runs a non-executing static check over a JavaScript-like script and returns ScriptDiagnostic
 * findings. checkAll tokenizes the masked source with one regex and pairs brackets through a stack
 * of token indices. It then adds lexical issues and parser diagnostics, optionally resolves
 * identifier references through the Bindings scope model, and runs either the syntax-tree lint or
 * a token-based fallback. Token objects are shared state: the bracket pass fills pair,
 * Bindings.collect sets binding, and both later passes read them. check wraps checkAll and returns
 * only the first non-INFO finding, with a character range.
 */
package bin.symebex.script;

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

import top.symebex.api.script.ScriptCheckApi;
import top.symebex.script.tools.ScriptApiRegistry;

/**
 * Static utility holder; the private constructor keeps it from being instantiated.
 */
public final class ScriptStaticCheck {
    /**
     * start and end are absolute character offsets into the script, key is the diagnostic's hint
     * key and token its subject text.
     */
    public record Result(ScriptError error, int start, int end, String key, String token) {}

    /**
     * An identifier starts with '$', '_' or a letter and may continue with letters, digits or
     * combining marks.
     */
    private static final String ID = "[$_\\p{L}][$_\\p{L}\\p{N}\\p{M}]*";
    /**
     * Alternation is tried left to right, so longer operators come before their prefixes: "a??=b"
     * yields "??=" rather than "??" then "=". A number run such as "1.5e3", "0x1F", "10n" or
     * "1_000" is one token, and the final class catches any other single non-space character.
     */
    private static final Pattern TOKEN = Pattern.compile(
        ID + "|[0-9][\\w.]*|\\?\\?=|&&=|\\|\\|=|=>|\\?\\?|\\?\\.|\\.\\.\\.|===|!==|==|!=|<=|>=|\\+\\+|--|[^\\s]");
    /**
     * Words never reported as undeclared references. Contextual words such as get, set and static
     * are included, so a variable named get is never flagged.
     */
    private static final Set<String> KEYWORDS = Set.of("true", "false", "null", "return", "break", "continue",
        "debugger", "else", "try", "catch", "finally", "do", "throw", "yield", "this", "super", "var", "let",
        "const", "function", "class", "if", "while", "for", "switch", "case", "default", "new", "delete",
        "typeof", "void", "instanceof", "in", "of", "with", "async", "await", "extends", "static", "get",
        "set", "import", "export");
    /**
     * Names seeded into the global scope by Bindings, together with the caller's globals, the
     * registry roots and the registered check globals.
     */
    private static final Set<String> GLOBALS = Set.of("undefined", "NaN", "Infinity", "arguments", "Object",
        "Array", "String", "Number", "Boolean", "Math", "Date", "JSON", "RegExp", "Error", "TypeError",
        "ReferenceError", "SyntaxError", "RangeError", "EvalError", "URIError", "Map", "Set", "WeakMap",
        "WeakSet", "Promise", "Symbol", "ArrayBuffer", "DataView", "Int8Array", "Uint8Array", "Uint8ClampedArray",
        "Int16Array", "Uint16Array", "Int32Array", "Uint32Array", "Float32Array", "Float64Array", "Java",
        "JavaImporter", "Packages", "java", "javax", "org", "com", "net", "print", "load", "loadWithNewGlobal",
        "exit", "quit", "readFully", "readLine", "eval", "parseInt", "parseFloat", "isNaN", "isFinite",
        "encodeURI", "decodeURI", "encodeURIComponent", "decodeURIComponent", "log", "dump",
        "PosZero", "AnimationType", "EntitiesType", "RoleType", "JobType", "SideType", "PotionEffectType",
        "ParticleType", "importClass", "importPackage", "API", "NpcAPI", "npc", "player", "world", "block",
        "item", "event", "script", "target");
    /**
     * A call through any of these names, meaning the name followed by "(", turns reference
     * checking off for the whole script.
     */
    private static final Set<String> DYNAMIC = Set.of("eval", "load", "loadWithNewGlobal", "with", "importClass",
        "importPackage");

    private ScriptStaticCheck() {}

    /**
     * Returns null when there are only INFO findings or none. checkAll sorts by severity ordinal
     * and then position, so this takes the first non-INFO finding in that order, and end is
     * clamped to the script length.
     */
    public static Result check(String script, Set<String> additionalGlobals, boolean references) {
        ScriptDiagnostic diagnostic = checkAll(script, additionalGlobals, references, Set.of()).stream()
            .filter(value -> value.severity != ScriptDiagnostic.Severity.INFO).findFirst().orElse(null);
        if (diagnostic == null) return null;
        // Turns the diagnostic's 1-based line and column back into an absolute offset.
        int start = offset(script, diagnostic.line, diagnostic.column);
        return new Result(new ScriptError(diagnostic.line, ScriptError.hash(script), diagnostic.message), start,
            Math.min(script.length(), start + diagnostic.length), diagnostic.hintKey, diagnostic.subject);
    }

    /**
     * A null or blank script yields an empty list. Names in hooks are exempt from unused_function,
     * and references=false skips undeclared, unused and client-only checks.
     */
    public static List<ScriptDiagnostic> checkAll(String script, Set<String> additionalGlobals, boolean references,
        Set<String> hooks) {
        if (script == null || script.isBlank()) return List.of();
        List<Token> tokens = new ArrayList<>();
        // Token offsets from the masked text are later used against the original script, so both
        // texts are treated as sharing positions.
        Matcher matcher = TOKEN.matcher(ScriptLexical.mask(script));
        // Holds the token indices of brackets still open, innermost last.
        List<Integer> stack = new ArrayList<>();
        List<ScriptDiagnostic> findings = new ArrayList<>();
        boolean balanced = true;
        while (matcher.find()) {
            Token token = new Token(matcher.group(), matcher.start());
            int index = tokens.size();
            tokens.add(token);
            if (token.is("(", "[", "{")) stack.add(index);
            if (token.is(")", "]", "}")) {
                // A closer with nothing open is reported and stays unpaired (pair -1).
                if (stack.isEmpty()) {
                    findings.add(hint(script, token.offset, token.text.length(),
                        "unexpected_bracket", token.text, ScriptDiagnostic.Severity.ERROR));
                    balanced = false;
                    continue;
                }
                // The nearest opener is popped even on a mismatch. For "( ]" the "(" is reported
                // unclosed and "]" stays unpaired.
                int open = stack.removeLast();
                if (!(tokens.get(open).text + token.text).matches("\\(\\)|\\[\\]|\\{\\}")) {
                    Token opening = tokens.get(open);
                    findings.add(hint(script, opening.offset, opening.text.length(), "unclosed_bracket",
                        opening.text, ScriptDiagnostic.Severity.ERROR));
                    balanced = false;
                    continue;
                }
                // Pairing is recorded both ways, so a token whose pair is greater than its own
                // index is an opener.
                tokens.get(open).pair = index;
                token.pair = open;
            }
        }
        // Whatever is left on the stack never met a closer.
        for (int open : stack) {
            Token token = tokens.get(open);
            findings.add(hint(script, token.offset, token.text.length(), "unclosed_bracket",
                token.text, ScriptDiagnostic.Severity.ERROR));
            balanced = false;
        }
        ScriptNashornAnalyzer.Result parsed = ScriptNashornAnalyzer.parse(script);
        // Template literals are an error only when the parser is unavailable. Every other lexical
        // issue is always an error, using the issue's kind as the hint key.
        for (ScriptLexical.Issue issue : ScriptLexical.issues(script)) {
            if (issue.kind().equals("template_literal")) {
                if (!parsed.available()) {
                    findings.add(hint(script, issue.offset(), issue.length(), "unsupported_syntax",
                        "template literal", ScriptDiagnostic.Severity.ERROR));
                }
            } else {
                findings.add(hint(script, issue.offset(), issue.length(), issue.kind(), issue.subject(),
                    ScriptDiagnostic.Severity.ERROR));
            }
        }
        findings.addAll(parsed.diagnostics());
        boolean dynamic = false;
        // The dynamic scan only matters when reference checks could run at all.
        if (references && balanced) {
            for (int index = 0; index < tokens.size(); index++) {
                // at returns "" past the end, so a DYNAMIC name that is the last token is not
                // treated as a call.
                if (DYNAMIC.contains(tokens.get(index).text) && at(tokens, index + 1).equals("(")) {
                    dynamic = true;
                    break;
                }
            }
        }
        // Reference checks need every bracket paired, because scopes and skips jump through pair
        // indices. They are also dropped when a dynamic call such as eval could bring in names the
        // token scan cannot see.
        boolean referencesEnabled = references && balanced && !dynamic;
        if (referencesEnabled) {
            Bindings bindings = new Bindings(tokens, additionalGlobals == null ? Set.of() : additionalGlobals);
            bindings.collect();
            for (int index = 0; index < tokens.size(); index++) {
                Token token = tokens.get(index);
                // Skips non-identifiers such as numbers and operators, declaration sites marked by
                // Bindings, and keywords.
                if (!token.identifier() || token.binding || KEYWORDS.contains(token.text)) continue;
                String before = at(tokens, index - 1);
                String after = at(tokens, index + 1);
                // A name after "." or "?." is a property, not a variable reference.
                if (before.equals(".") || before.equals("?.")) continue;
                // For a registry root followed by a dotted chain, the path is extended while "."
                // plus an identifier follows. "root.a.b(" builds "root.a.b" with end on "(", and
                // it is reported once at the root token if the registry marks that call
                // client-only.
                if (ScriptApiRegistry.roots().containsKey(token.text) && after.equals(".")) {
                    StringBuilder path = new StringBuilder(token.text);
                    int end = index + 1;
                    while (at(tokens, end).equals(".") && end + 1 < tokens.size() && tokens.get(end + 1).identifier()) {
                        path.append('.').append(tokens.get(end + 1).text);
                        end += 2;
                    }
                    if (at(tokens, end).equals("(") && ScriptApiRegistry.isClientOnly(path.toString())) {
                        findings.add(hint(script, token.offset, token.text.length(), "client_only",
                            path.toString(), ScriptDiagnostic.Severity.ERROR));
                    }
                }
                // Object literal keys and statement labels are not references, as in "{ a: 1 }" or
                // "outer: for (...)".
                if (after.equals(":") && (before.equals("{") || before.equals(",") || before.equals(";") || index == 0))
                    continue;
                // Label targets of break and continue are not references. Otherwise the name
                // counts as declared if any scope enclosing this token declares it.
                if (before.equals("break") || before.equals("continue") || bindings.declared(token.text, index)) continue;
                findings.add(hint(script, token.offset, token.text.length(), "undeclared", token.text,
                    ScriptDiagnostic.Severity.WARN));
            }
        }
        // When the parser is unavailable or yields no tree, the token heuristics below run
        // instead.
        if (parsed.tree() != null) {
            analyzeTree(script, parsed.tree(), tokens, referencesEnabled,
                hooks == null ? Set.of() : hooks, findings);
        }
        if (!parsed.available() || parsed.tree() == null) {
            analyzeTokens(script, tokens, referencesEnabled, additionalGlobals == null ? Set.of() : additionalGlobals,
                hooks == null ? Set.of() : hooks, findings);
        }
        // Sorted by severity ordinal and then by absolute position, which decides what check
        // returns first.
        findings.sort(Comparator
            .comparingInt((ScriptDiagnostic value) -> value.severity.ordinal())
            .thenComparingInt(value -> offset(script, value.line, value.column)));
        // Findings with the same severity, line, column and hint key collapse to the first one,
        // even when their subjects differ.
        Map<String, ScriptDiagnostic> unique = new LinkedHashMap<>();
        for (ScriptDiagnostic finding : findings) {
            unique.putIfAbsent(finding.severity + ":" + finding.line + ":" + finding.column + ":"
                + finding.hintKey, finding);
        }
        return List.copyOf(unique.values());
    }

    private static ScriptDiagnostic hint(String script, int absoluteOffset, int length, String kind, String subject,
        ScriptDiagnostic.Severity severity) {
        int offset = Math.max(0, Math.min(script.length(), absoluteOffset));
        int line = 1;
        int lineStart = 0;
        for (int i = 0; i < offset; i++) if (script.charAt(i) == '\n') {
            line++;
            lineStart = i + 1;
        }
        return new ScriptDiagnostic(line, offset - lineStart + 1, ScriptDiagnostic.hash(script),
            "Static check: " + kind + " '" + subject + "'. No script was executed.",
            "symebex.script." + kind, subject, Math.max(0, length), severity);
    }

    public static int offset(String source, int line, int column) {
        int start = 0;
        for (int current = 1; current < line; current++) {
            int next = source.indexOf('\n', start);
            if (next < 0) return source.length();
            start = next + 1;
        }
        return Math.min(source.length(), start + Math.max(0, column - 1));
    }

    /**
     * Lint over parser nodes. Reads are counted from the tokens, not from the tree. Unlike the
     * fallback count, identifiers before ":" are included here.
     */
    private static void analyzeTree(String script, Object tree, List<Token> tokens, boolean references,
        Set<String> hooks, List<ScriptDiagnostic> findings) {
        List<Object> nodes = ScriptNashornAnalyzer.nodes(tree);
        Map<String, Integer> referencesByName = new HashMap<>();
        // Counts each identifier use that is not a declaration site, keyword or property name;
        // counts stay empty when references are off, and the unused checks are then skipped.
        if (references) {
            for (int index = 0; index < tokens.size(); index++) {
                Token token = tokens.get(index);
                if (token.identifier() && !token.binding && !KEYWORDS.contains(token.text)
                    && !at(tokens, index - 1).equals(".") && !at(tokens, index - 1).equals("?.")) {
                    referencesByName.merge(token.text, 1, Integer::sum);
                }
            }
        }
        for (Object node : nodes) {
            int start = ScriptNashornAnalyzer.start(node);
            int end = ScriptNashornAnalyzer.end(node, script.length());
            if (ScriptNashornAnalyzer.is(node, "BlockTree")) {
                List<?> statements = ScriptNashornAnalyzer.list(node, "getStatements");
                // The highlight length is min(1, remaining characters), so it is 0 when the block
                // starts at the very end.
                if (statements.isEmpty()) findings.add(hint(script, start, Math.min(1, script.length() - start),
                    "empty_block", "{}", ScriptDiagnostic.Severity.WARN));
                // Only direct statements of this block are checked. After the first return or
                // throw, every later sibling is an INFO unreachable, while a return nested inside
                // an if sets nothing here.
                boolean stopped = false;
                for (Object statement : statements) {
                    if (stopped) findings.add(hint(script, ScriptNashornAnalyzer.start(statement),
                        Math.max(1, ScriptNashornAnalyzer.end(statement, script.length())
                            - ScriptNashornAnalyzer.start(statement)), "unreachable", "",
                        ScriptDiagnostic.Severity.INFO));
                    if (ScriptNashornAnalyzer.is(statement, "ReturnTree")
                        || ScriptNashornAnalyzer.is(statement, "ThrowTree")) stopped = true;
                }
            }
            if (ScriptNashornAnalyzer.is(node, "FunctionDeclarationTree") && references) {
                String name = ScriptNashornAnalyzer.identifier(node);
                // A declared function is unused when it is not a hook and its name is never read.
                // The finding highlights the name node.
                if (!name.isEmpty() && !hooks.contains(name)
                    && referencesByName.getOrDefault(name, 0) == 0) {
                    findings.add(hint(script, ScriptNashornAnalyzer.start(
                        ScriptNashornAnalyzer.get(node, "getName")), name.length(),
                        "unused_function", name, ScriptDiagnostic.Severity.INFO));
                }
            }
            if (ScriptNashornAnalyzer.is(node, "VariableTree") && references) {
                Object binding = ScriptNashornAnalyzer.get(node, "getBinding");
                // Only plain identifier bindings are checked; destructuring patterns are skipped.
                if (ScriptNashornAnalyzer.is(binding, "IdentifierTree")) {
                    String name = ScriptNashornAnalyzer.identifier(binding);
                    if (!name.isEmpty() && referencesByName.getOrDefault(name, 0) == 0) {
                        findings.add(hint(script, ScriptNashornAnalyzer.start(binding), name.length(),
                            "unused_variable", name, ScriptDiagnostic.Severity.INFO));
                    }
                }
            }
            if (ScriptNashornAnalyzer.is(node, "IfTree")) {
                Object condition = ScriptNashornAnalyzer.get(node, "getCondition");
                Object otherwise = ScriptNashornAnalyzer.get(node, "getElseStatement");
                // Only an immediate else-if is compared, by trimmed source text. "if (a) ... else
                // if (a)" warns at the second if with length 2, while "a==b" and "a == b" count as
                // different.
                if (ScriptNashornAnalyzer.is(otherwise, "IfTree")) {
                    String current = source(script, condition).trim();
                    String next = source(script, ScriptNashornAnalyzer.get(otherwise, "getCondition")).trim();
                    if (!current.isEmpty() && current.equals(next)) {
                        findings.add(hint(script, ScriptNashornAnalyzer.start(otherwise), 2,
                            "duplicate_condition", current, ScriptDiagnostic.Severity.WARN));
                    }
                }
            }
            if (ScriptNashornAnalyzer.is(node, "SwitchTree")) {
                Map<String, Object> cases = new HashMap<>();
                for (Object branch : ScriptNashornAnalyzer.list(node, "getCases")) {
                    Object expression = ScriptNashornAnalyzer.get(branch, "getExpression");
                    // A default branch has no expression and is ignored.
                    if (expression == null) continue;
                    String value = source(script, expression).trim();
                    // The first case with a given source text is kept, and each later duplicate is
                    // reported over its own range.
                    if (cases.putIfAbsent(value, branch) != null) {
                        findings.add(hint(script, ScriptNashornAnalyzer.start(branch),
                            Math.max(1, ScriptNashornAnalyzer.end(branch, script.length())
                                - ScriptNashornAnalyzer.start(branch)), "duplicate_case", value,
                            ScriptDiagnostic.Severity.WARN));
                    }
                }
            }
            // A loop warns when its condition is constant true and no break, return or throw
            // appears anywhere in its body.
            if (isConstantLoop(node, script)
                && !terminatesLoopBody(ScriptNashornAnalyzer.get(node, "getStatement"))) {
                findings.add(hint(script, start, Math.max(1, end - start), "possible_infinite_loop",
                    "loop", ScriptDiagnostic.Severity.WARN));
            }
        }
    }

    /**
     * Yields the node's exact source slice, or "" for a null node or an empty range.
     */
    private static String source(String script, Object node) {
        if (node == null) return "";
        int start = ScriptNashornAnalyzer.start(node);
        int end = ScriptNashornAnalyzer.end(node, script.length());
        return start >= end ? "" : script.substring(start, end);
    }

    private static boolean isConstantLoop(Object node, String script) {
        if (!ScriptNashornAnalyzer.is(node, "WhileLoopTree")
            && !ScriptNashornAnalyzer.is(node, "DoWhileLoopTree")
            && !ScriptNashornAnalyzer.is(node, "ForLoopTree")) return false;
        Object condition = ScriptNashornAnalyzer.get(node, "getCondition");
        // A missing condition, as in "for (;;)", counts as constant. So does any condition whose
        // text is "true" after parentheses and whitespace are stripped, such as "( (true) )".
        return condition == null || source(script, condition).replaceAll("[()\\s]", "").equals("true");
    }

    /**
     * Any nested break, return or throw counts, including a break that only leaves an inner loop
     * or switch.
     */
    private static boolean terminatesLoopBody(Object body) {
        if (body == null) return false;
        for (Object child : ScriptNashornAnalyzer.nodes(body)) {
            if (ScriptNashornAnalyzer.is(child, "BreakTree") || ScriptNashornAnalyzer.is(child, "ReturnTree")
                || ScriptNashornAnalyzer.is(child, "ThrowTree")) return true;
        }
        return false;
    }

    /**
     * Token-only heuristics used without a parse tree. They cover unsupported syntax, empty
     * blocks, unreachable code, constant loops and duplicate conditions or cases, plus unused
     * names when references are on.
     */
    private static void analyzeTokens(String script, List<Token> tokens, boolean references, Set<String> globals,
        Set<String> hooks, List<ScriptDiagnostic> findings) {
        for (int index = 0; index < tokens.size(); index++) {
            Token token = tokens.get(index);
            String previous = at(tokens, index - 1);
            String next = at(tokens, index + 1);
            // Operators from newer language versions are reported as unsupported.
            if (token.is("?.", "??", "??=", "&&=", "||=", "=>", "...")) {
                findings.add(hint(script, token.offset, token.text.length(), "unsupported_syntax", token.text,
                    ScriptDiagnostic.Severity.ERROR));
            }
            // Skipped after "." (property access) and before ":" (object key).
            if (token.is("class", "import", "export") && !previous.equals(".") && !next.equals(":")) {
                findings.add(hint(script, token.offset, token.text.length(), "unsupported_syntax", token.text,
                    ScriptDiagnostic.Severity.ERROR));
            }
            // Reported only when a declaration clearly follows, that is an identifier or "[". "let
            // = 1" or "obj.let" pass.
            if (token.is("let", "const") && !previous.equals(".") && (next.equals("[")
                || !next.isEmpty() && Character.isJavaIdentifierStart(next.charAt(0)))) {
                findings.add(hint(script, token.offset, token.text.length(), "unsupported_syntax", token.text,
                    ScriptDiagnostic.Severity.ERROR));
            }
            if (token.text.equals("function")) {
                // Steps over an optional "*" and then an optional name, so "function f(a = 1)"
                // lands open on "(". Only the first "=" in the parameter list is reported.
                int open = index + 1;
                if (at(tokens, open).equals("*")) open++;
                if (!at(tokens, open).equals("(")) open++;
                if (at(tokens, open).equals("(") && tokens.get(open).pair > open) {
                    int close = tokens.get(open).pair;
                    for (int parameter = open + 1; parameter < close; parameter++) {
                        if (at(tokens, parameter).equals("=")) {
                            Token unsupported = tokens.get(parameter);
                            findings.add(hint(script, unsupported.offset, unsupported.text.length(),
                                "unsupported_syntax", "default parameter", ScriptDiagnostic.Severity.ERROR));
                            break;
                        }
                    }
                }
            }
            // Digit-and-letter runs ending in "n" (BigInt, e.g. "10n") or containing a
            // digit-underscore-digit separator (e.g. "1_000"). Tokens containing "." fail the
            // first pattern and are never flagged.
            if (token.text.matches("[0-9][0-9A-Za-z_]*")
                && (token.text.endsWith("n") || token.text.matches(".*\\d_\\d.*"))) {
                findings.add(hint(script, token.offset, token.text.length(), "unsupported_syntax", token.text,
                    ScriptDiagnostic.Severity.ERROR));
            }
            // An empty "{}" is flagged only after ")" or else, try, finally or do, so an object
            // literal such as "x = {}" is left alone.
            if (token.text.equals("{") && token.pair == index + 1
                && (previous.equals(")") || Set.of("else", "try", "finally", "do").contains(previous))) {
                findings.add(hint(script, token.offset, 1, "empty_block", "{}", ScriptDiagnostic.Severity.WARN));
            }
            if (token.text.equals("return") || token.text.equals("throw")) {
                int end = index + 1;
                // Walks to the end of the statement, jumping over bracketed groups. Code after a
                // return is reported only when the statement ends in ';', neither the block's end nor
                // a case label follows, and the return is not the unbraced body of an if, else or do.
                while (end < tokens.size() && !tokens.get(end).is(";", "}")) {
                    // Bracketed groups are jumped whole, so a ";" inside a nested function body
                    // does not end the statement.
                    if (tokens.get(end).pair > end) end = tokens.get(end).pair;
                    end++;
                }
                if (at(tokens, end).equals(";") && end + 1 < tokens.size() && !at(tokens, end + 1).equals("}")
                    && !tokens.get(end + 1).is("case", "default") && !Set.of(")", "else", "do").contains(previous)) {
                    // In "return 1; log(x);" the token "log" receives the INFO finding.
                    Token unreachable = tokens.get(end + 1);
                    findings.add(hint(script, unreachable.offset, Math.max(1, unreachable.text.length()),
                        "unreachable", "", ScriptDiagnostic.Severity.INFO));
                }
            }
            if (token.text.equals("while") && next.equals("(")) {
                int close = tokens.get(index + 1).pair;
                // close == index + 3 means the parentheses hold exactly one token, here "true",
                // and only a braced body is checked. The finding spans from "while" through the
                // body's closing brace.
                if (close == index + 3 && close < tokens.size() && at(tokens, index + 2).equals("true")
                    && at(tokens, close + 1).equals("{")) {
                    int body = close + 1, bodyEnd = tokens.get(body).pair;
                    if (bodyEnd > body && bodyEnd < tokens.size() && !hasLoopExit(tokens, body, bodyEnd)) {
                        findings.add(hint(script, token.offset,
                            tokens.get(bodyEnd).offset + 1 - token.offset,
                            "possible_infinite_loop", "while(true)", ScriptDiagnostic.Severity.WARN));
                    }
                }
            }
            if (token.text.equals("for") && next.equals("(")) {
                int close = tokens.get(index + 1).pair;
                if (close > index + 1 && close < tokens.size() && at(tokens, close + 1).equals("{")) {
                    int firstSemi = -1;
                    // Finds the first ";" in the header. When the next token is also ";", the
                    // condition is empty, as in "for (;;)" or "for (i = 0;; i++)".
                    for (int i = index + 2; i < close; i++) if (at(tokens, i).equals(";")) {
                        firstSemi = i;
                        break;
                    }
                    int body = close + 1, bodyEnd = tokens.get(body).pair;
                    if (firstSemi >= 0 && at(tokens, firstSemi + 1).equals(";")
                        && bodyEnd > body && bodyEnd < tokens.size() && !hasLoopExit(tokens, body, bodyEnd)) {
                        findings.add(hint(script, token.offset, 3, "possible_infinite_loop", "for(;;)",
                            ScriptDiagnostic.Severity.WARN));
                    }
                }
            }
            if (token.text.equals("if") && next.equals("(")) {
                int close = tokens.get(index + 1).pair;
                // A "continue" here only moves on to the next token.
                if (close <= index + 1 || close >= tokens.size()) continue;
                int elseIf = close + 1;
                // A braced then-block is skipped to find a following else. With an unbraced
                // then-statement elseIf lands on that statement, so no comparison is made.
                if (at(tokens, elseIf).equals("{")) {
                    int blockEnd = tokens.get(elseIf).pair;
                    if (blockEnd <= elseIf) continue;
                    elseIf = blockEnd + 1;
                }
                if (at(tokens, elseIf).equals("else") && at(tokens, elseIf + 1).equals("if")
                    && at(tokens, elseIf + 2).equals("(")) {
                    int duplicateClose = tokens.get(elseIf + 2).pair;
                    // Compares the text strictly inside both condition parentheses, trimmed.
                    if (sameSource(script, tokens, index + 2, close, elseIf + 3, duplicateClose)) {
                        findings.add(hint(script, tokens.get(elseIf + 1).offset, 2,
                            "duplicate_condition", "if", ScriptDiagnostic.Severity.WARN));
                    }
                }
            }
            if (token.text.equals("switch") && next.equals("(")) {
                int close = tokens.get(index + 1).pair;
                if (close > index + 1 && close < tokens.size() && at(tokens, close + 1).equals("{")) {
                    int body = close + 1, bodyEnd = tokens.get(body).pair;
                    if (bodyEnd > body && bodyEnd < tokens.size()) {
                        Set<String> cases = new HashSet<>();
                        // Nested bracket groups are jumped whole, so case labels of an inner
                        // switch are handled when the outer loop reaches that switch.
                        for (int i = close + 2; i < bodyEnd; i++) if (tokens.get(i).pair > i) i = tokens.get(i).pair;
                        else if (at(tokens, i).equals("case")) {
                            int end = i + 1;
                            while (end < bodyEnd && !at(tokens, end).equals(":")) {
                                if (tokens.get(end).pair > end) end = tokens.get(end).pair;
                                end++;
                            }
                            // The value starts 4 characters after "case", its length, and runs to
                            // the ":" token, so "case 1 :" yields "1".
                            String value = script.substring(tokens.get(i).offset + 4,
                                tokens.get(Math.min(end, bodyEnd)).offset).trim();
                            if (!cases.add(value)) {
                                findings.add(hint(script, tokens.get(i).offset,
                                    Math.max(1, end < tokens.size() ? tokens.get(end).offset - tokens.get(i).offset : 4),
                                    "duplicate_case", value, ScriptDiagnostic.Severity.WARN));
                            }
                            // Resumes after the colon once the loop increments.
                            i = end;
                        }
                    }
                }
            }
        }
        // The unused-name checks below rely on binding flags, which Bindings sets only when
        // reference checking is enabled.
        if (!references) return;
        // Counts reads, excluding declaration sites, keywords, property names, names directly
        // before ":", and break or continue labels.
        Map<String, Integer> reads = new HashMap<>();
        for (int index = 0; index < tokens.size(); index++) {
            Token token = tokens.get(index);
            if (token.identifier() && !token.binding && !KEYWORDS.contains(token.text)
                && !at(tokens, index - 1).equals(".") && !at(tokens, index - 1).equals("?.")
                && !at(tokens, index + 1).equals(":") && !at(tokens, index - 1).equals("break")
                && !at(tokens, index - 1).equals("continue")) {
                reads.merge(token.text, 1, Integer::sum);
            }
        }
        for (int index = 0; index < tokens.size(); index++) {
            // A "function name" declaration whose name is never read and is not a hook gets an
            // INFO finding.
            if (at(tokens, index).equals("function") && index + 1 < tokens.size() && tokens.get(index + 1).identifier()) {
                String name = at(tokens, index + 1);
                if (!hooks.contains(name) && reads.getOrDefault(name, 0) == 0) {
                    findings.add(hint(script, tokens.get(index + 1).offset, name.length(),
                        "unused_function", name, ScriptDiagnostic.Severity.INFO));
                }
            }
            // Walks each declarator list up to ";", ")", "in" or "of". A bracket opener jumps to
            // its pair, so names inside a destructuring pattern are not checked here, while "var a
            // = 1, b = 2" checks a and b.
            if (tokens.get(index).is("var", "let", "const")) for (int end = index + 1; end < tokens.size()
                && !tokens.get(end).is(";", ")", "in", "of"); end++) {
                Token candidate = tokens.get(end);
                if (candidate.binding && candidate.identifier() && reads.getOrDefault(candidate.text, 0) == 0) {
                    findings.add(hint(script, candidate.offset, candidate.text.length(),
                        "unused_variable", candidate.text, ScriptDiagnostic.Severity.INFO));
                }
                if (candidate.is("(", "[", "{")) end = Math.max(end, candidate.pair);
            }
        }
    }

    /**
     * Flat scan strictly between the braces; a break belonging to a nested loop also counts as an
     * exit.
     */
    private static boolean hasLoopExit(List<Token> tokens, int start, int end) {
        for (int i = start + 1; i < end; i++) if (tokens.get(i).is("break", "return", "throw")) return true;
        return false;
    }

    /**
     * Compares the trimmed text from the first token's offset to the end token's offset. "(a)" and
     * "( a )" both yield "a". An empty token range is never equal.
     */
    private static boolean sameSource(String script, List<Token> tokens, int firstStart, int firstEnd,
        int secondStart, int secondEnd) {
        if (firstStart >= firstEnd || secondStart >= secondEnd) return false;
        return script.substring(tokens.get(firstStart).offset, tokens.get(firstEnd).offset).trim()
            .equals(script.substring(tokens.get(secondStart).offset, tokens.get(secondEnd).offset).trim());
    }

    /**
     * Returns "" outside the list, so callers can look behind or ahead without bounds checks; ""
     * never equals a real token.
     */
    private static String at(List<Token> tokens, int index) {
        return index >= 0 && index < tokens.size() ? tokens.get(index).text : "";
    }

    /**
     * A lexical token: its text, absolute offset, index of the matching bracket (-1 if none or not
     * a bracket), and whether it marks a declaration site.
     */
    private static final class Token {
        final String text;
        final int offset;
        int pair = -1;
        boolean binding;

        Token(String text, int offset) {
            this.text = text;
            this.offset = offset;
        }

        boolean identifier() {
            // Decides by the first character under Java identifier rules, so "$x" and "_" qualify
            // while number tokens do not.
            return Character.isJavaIdentifierStart(text.charAt(0));
        }

        boolean is(String... choices) {
            return List.of(choices).contains(text);
        }
    }

    /**
     * A lexical scope over an inclusive token-index range. start is mutable because function
     * scopes are widened to cover their parameter list, and function marks where var declarations
     * land.
     */
    private static final class Scope {
        int start;
        final int end;
        boolean function;
        final Set<String> names = new HashSet<>();

        Scope(int start, int end) {
            this.start = start;
            this.end = end;
        }

        boolean contains(int index) {
            return index >= start && index <= end;
        }
    }

    /**
     * Scope model for reference checks. There is one scope per brace pair, per for-statement and
     * per expression-bodied arrow, inside one global scope spanning all tokens.
     */
    private static final class Bindings {
        final List<Token> tokens;
        final List<Scope> scopes = new ArrayList<>();
        final Scope global;

        Bindings(List<Token> tokens, Set<String> globals) {
            this.tokens = tokens;
            // The global range runs to tokens.size(), so it contains every token index.
            global = new Scope(0, tokens.size());
            global.function = true;
            global.names.addAll(GLOBALS);
            global.names.addAll(globals);
            scopes.add(global);
            global.names.addAll(ScriptApiRegistry.roots().keySet());
            global.names.addAll(ScriptCheckApi.registeredGlobals());
            // Every brace pair gets a scope, object literals included.
            for (int i = 0; i < tokens.size(); i++) if (at(tokens, i).equals("{")) {
                scopes.add(new Scope(i, tokens.get(i).pair));
            }
        }

        /**
         * Returns the smallest scope containing the index, with ties going to the later scope
         * because of "<=". With functionOnly, for a var in "function f(){ if (x) { var y } }" the
         * result is f's body, not the if block.
         */
        Scope scope(int index, boolean functionOnly) {
            Scope result = global;
            for (Scope scope : scopes) if ((!functionOnly || scope.function) && scope.contains(index)
                && scope.end - scope.start <= result.end - result.start) {
                result = scope;
            }
            return result;
        }

        boolean declared(String name, int index) {
            // A name is visible anywhere inside a declaring scope, regardless of whether the use
            // comes before the declaration.
            for (Scope scope : scopes) if (scope.contains(index) && scope.names.contains(name)) return true;
            return false;
        }

        void bind(int index, Scope scope) {
            // Out-of-range and non-identifier positions are ignored, such as a "(" where an
            // optional name would be.
            if (index < 0 || index >= tokens.size() || !tokens.get(index).identifier()) return;
            tokens.get(index).binding = true;
            scope.names.add(at(tokens, index));
        }

        /**
         * Three passes, in an order that matters. Functions, arrows, classes and methods come
         * first, so function flags and widened starts exist. For-loop scopes come next, so header
         * declarations find them. var/let/const declarations come last and pick their target
         * scope.
         */
        void collect() {
            for (int index = 0; index < tokens.size(); index++) {
                String text = at(tokens, index);
                if (text.equals("function") || text.equals("catch")) {
                    int open = index + 1;
                    if (at(tokens, open).equals("*")) open++;
                    int name = -1;
                    // A token other than "(" after "function" or "*" is the name. "catch (e)" has
                    // none and binds e into the catch body.
                    if (!at(tokens, open).equals("(")) name = open++;
                    if (at(tokens, open).equals("(")) {
                        int close = tokens.get(open).pair;
                        // The body is the brace scope of "{" itself. Its start is moved back to
                        // "(" so the parameters fall inside it.
                        if (at(tokens, close + 1).equals("{")) {
                            Scope body = scope(close + 1, false);
                            body.start = open;
                            body.function = text.equals("function");
                            if (name >= 0) {
                                // A named function expression binds its name only inside its own
                                // body. In "var g = function h() {}", h is visible only within h,
                                // while a declaration binds into the enclosing scope.
                                boolean expression = Set.of("=", "(", ",", ":", "return")
                                    .contains(at(tokens, index - 1));
                                bind(name, expression ? body : scope(index, false));
                            }
                            patterns(open + 1, close, body);
                        }
                    }
                } else if (text.equals("=>")) {
                    int end = expressionEnd(index + 1, tokens.size());
                    Scope body;
                    // A braced arrow body reuses its brace scope. An expression body gets a new
                    // scope up to the token before the expression's delimiter.
                    if (at(tokens, index + 1).equals("{")) body = scope(index + 1, false);
                    else {
                        body = new Scope(index + 1, end - 1);
                        scopes.add(body);
                    }
                    body.function = true;
                    // Parenthesized parameters go through patterns, while "x => x + 1" binds x
                    // into a scope starting at x.
                    if (at(tokens, index - 1).equals(")")) {
                        body.start = tokens.get(index - 1).pair;
                        patterns(body.start + 1, index - 1, body);
                    } else {
                        body.start = index - 1;
                        bind(index - 1, body);
                    }
                } else if (text.equals("class")) {
                    bind(index + 1, scope(index, false));
                } else if (tokens.get(index).identifier() && at(tokens, index + 1).equals("(")
                    && !KEYWORDS.contains(text)) {
                    int close = tokens.get(index + 1).pair;
                    if (at(tokens, close + 1).equals("{")
                        && Set.of("{", ",", "}", "get", "set", "static", "async").contains(at(tokens, index - 1))) {
                        tokens.get(index).binding = true;
                        Scope body = scope(close + 1, false);
                        body.start = index + 1;
                        body.function = true;
                        patterns(index + 2, close, body);
                    }
                }
            }
            // A for-loop scope spans from "for" to the end of its body, so names declared in the
            // header belong to the loop.
            for (int index = 0; index < tokens.size(); index++) if (at(tokens, index).equals("for")
                && at(tokens, index + 1).equals("(")) {
                int close = tokens.get(index + 1).pair;
                int end = at(tokens, close + 1).equals("{") ? tokens.get(close + 1).pair
                    : expressionEnd(close + 1, tokens.size());
                scopes.add(new Scope(index, end));
            }
            // var goes to the nearest function scope and let or const to the nearest scope. The
            // declarator list ends at ";", ")", "in" or "of", so "for (let k in o)" binds only k.
            for (int index = 0; index < tokens.size(); index++) if (tokens.get(index).is("var", "let", "const")) {
                Scope target = scope(index, at(tokens, index).equals("var"));
                int end = index + 1;
                while (end < tokens.size() && !tokens.get(end).is(";", ")", "in", "of")) {
                    if (tokens.get(end).is("(", "[", "{")) end = tokens.get(end).pair;
                    end++;
                }
                patterns(index + 1, end, target);
            }
        }

        /**
         * Returns the index of the first top-level delimiter, or end. Bracket groups are jumped
         * through pair, so commas inside "f(a, b)" do not stop it.
         */
        int expressionEnd(int start, int end) {
            while (start < end && !tokens.get(start).is(",", ";", ")", "]", "}", "in", "of")) {
                if (tokens.get(start).is("(", "[", "{")) start = tokens.get(start).pair;
                start++;
            }
            return start;
        }

        /**
         * Binds a comma-separated list of patterns, each with an optional "= default", and stops
         * at the first token that is neither.
         */
        void patterns(int start, int end, Scope scope) {
            int index = start;
            while (index < end) {
                int next = pattern(index, end, scope);
                if (next <= index) return;
                index = next;
                if (at(tokens, index).equals("=")) index = expressionEnd(index + 1, end);
                if (!at(tokens, index).equals(",")) return;
                index++;
            }
        }

        /**
         * Binds every name in an identifier, rest, array or object destructuring pattern and
         * returns the index after it, or start when the token is no pattern. "{ a: b, c = 1 }"
         * binds b and c, while key a is only marked as a declaration site.
         */
        int pattern(int start, int end, Scope scope) {
            if (start >= end) return start;
            if (at(tokens, start).equals("...")) return pattern(start + 1, end, scope);
            Token token = tokens.get(start);
            if (token.identifier()) {
                bind(start, scope);
                return start + 1;
            }
            if (!token.is("{", "[")) return start;
            int close = token.pair;
            boolean object = token.text.equals("{");
            int index = start + 1;
            while (index < close) {
                if (at(tokens, index).equals(",")) {
                    index++;
                    continue;
                }
                // A computed key "[expr]:" is skipped whole.
                if (object && at(tokens, index).equals("[")) {
                    index = tokens.get(index).pair + 1;
                    if (at(tokens, index).equals(":")) index++;
                } else if (object && at(tokens, index + 1).equals(":")) {
                    tokens.get(index).binding = true;
                    index += 2;
                }
                int next = pattern(index, close, scope);
                // Anything that is no pattern abandons the rest of this bracket group.
                if (next <= index) return close + 1;
                index = next;
                if (at(tokens, index).equals("=")) index = expressionEnd(index + 1, close);
            }
            return close + 1;
        }
    }
}
