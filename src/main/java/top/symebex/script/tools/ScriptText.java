/*
 * Stateless string helpers for scripts, working in UTF-16 units, code points or grapheme clusters,
 * plus handling of § formatting codes and {name} templates. GRAPHEME (\X) drives grapheme
 * counting, truncation and wrapping. FORMAT drives stripping and tokenizing of codes, and
 * PLACEHOLDER drives template rendering. The precompiled patterns are the only shared state.
 */
package top.symebex.script.tools;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Grapheme- and code-point-aware text utilities. */
public final class ScriptText {
  private static final Pattern GRAPHEME = Pattern.compile("\\X");
  /**
   * Matches § followed by a digit, a to f, k to o, or r, in either case.
   */
  private static final Pattern FORMAT =
      Pattern.compile("(?i)§[0-9a-fk-or]");
  /**
   * Names start with a letter or underscore and may contain dots, which stay part of the map key.
   */
  private static final Pattern PLACEHOLDER =
      Pattern.compile("\\{([a-zA-Z_][a-zA-Z_0-9.]*)}");

  public record FormatToken(String text, boolean isCode) {}
  public record Template(String source) {}

  public boolean isBlank(String value) { return value == null || value.isBlank(); }
  public String trim(String value) { return value.strip(); }

  /**
   * Cuts in UTF-16 units but never between a surrogate pair. Example: "a😀" has length 3; maxLength
   * 2 would split the pair, so end drops to 1 and the result is "a".
   */
  public String truncate(String value, int maxLength) {
    if (maxLength < 0) throw new IllegalArgumentException("maxLength must be nonnegative");
    int end = Math.min(value.length(), maxLength);
    if (end > 0 && end < value.length()
        && Character.isSurrogatePair(value.charAt(end - 1), value.charAt(end))) end--;
    return value.substring(0, end);
  }

  public int lengthCodePoints(String value) { return value.codePointCount(0, value.length()); }

  /**
   * A negative maxCodePoints makes offsetByCodePoints throw IndexOutOfBoundsException.
   */
  public String truncateCodePoints(String value, int maxCodePoints) {
    return value.substring(0, value.offsetByCodePoints(0,
        Math.min(maxCodePoints, lengthCodePoints(value))));
  }

  /** Uses the JVM's ICU-less extended grapheme boundary matching. */
  public int lengthGraphemes(String value) {
    return (int) GRAPHEME.matcher(value).results().count();
  }

  public String truncateGraphemes(String value, int maxGraphemes) {
    if (maxGraphemes < 0) throw new IllegalArgumentException("maxGraphemes must be nonnegative");
    var matcher = GRAPHEME.matcher(value);
    int end = 0;
    // Stops after maxGraphemes clusters or at the end of input; end marks the end of the last
    // whole cluster.
    for (int count = 0; count < maxGraphemes && matcher.find(); count++) end = matcher.end();
    return value.substring(0, end);
  }

  public String padStart(String value, int length, String pad) {
    return padding(value, length, pad) + value;
  }

  public String padEnd(String value, int length, String pad) {
    return value + padding(value, length, pad);
  }

  private String padding(String value, int length, String pad) {
    // Padding is measured in UTF-16 units. Example: "ab" to length 5 with pad "xy" gives missing
    // 3, "xyxy", truncated to "xyx". An empty pad, or a value already long enough, yields no
    // padding.
    int missing = Math.max(0, length - value.length());
    return pad.isEmpty() ? "" : truncate(pad.repeat(missing / pad.length() + 1), missing);
  }

  public String[] split(String value, String delimiter) {
    // The delimiter is literal, and a limit of -1 keeps trailing empty fields.
    return value.split(Pattern.quote(delimiter), -1);
  }

  public String join(String[] values, String delimiter) { return String.join(delimiter, values); }

  public String replace(String value, String search, String replacement) {
    return value.replace(search, replacement);
  }

  public String normalize(String value, String form) {
    return Normalizer.normalize(value, Normalizer.Form.valueOf(form.toUpperCase(Locale.ROOT)));
  }

  public boolean equalsIgnoreCase(String a, String b) { return a.equalsIgnoreCase(b); }

  public boolean containsIgnoreCase(String value, String search) {
    // An empty search string matches at index 0 and returns true.
    for (int i = 0; i <= value.length() - search.length(); i++) {
      if (value.regionMatches(true, i, search, 0, search.length())) return true;
    }
    return false;
  }

  public String stripCodes(String value) { return FORMAT.matcher(value).replaceAll(""); }

  public String translate(String value, String marker) {
    if (marker.isEmpty()) throw new IllegalArgumentException("marker cannot be empty");
    // A marker is converted only when followed by a valid code character, whose case is kept; for
    // example "&aHi" with marker "&" becomes "§aHi".
    return value.replaceAll("(?i)" + Pattern.quote(marker) + "([0-9a-fk-or])", "§$1");
  }

  /**
   * Returns text and code tokens in source order with no empty text tokens, as an unmodifiable
   * list.
   */
  public List<FormatToken> parse(String value) {
    var tokens = new ArrayList<FormatToken>();
    var matcher = FORMAT.matcher(value);
    int end = 0;
    while (matcher.find()) {
      if (end < matcher.start()) tokens.add(new FormatToken(
          value.substring(end, matcher.start()), false));
      tokens.add(new FormatToken(matcher.group(), true));
      end = matcher.end();
    }
    if (end < value.length()) tokens.add(new FormatToken(value.substring(end), false));
    return List.copyOf(tokens);
  }

  public Template compile(String template) { return new Template(template); }

  public String render(Template compiled, Map<String, ?> variables) {
    // Placeholders whose variable is missing or null are left as written; quoteReplacement keeps $
    // and \ in values literal.
    return PLACEHOLDER.matcher(compiled.source).replaceAll(match -> {
      Object value = variables.get(match.group(1));
      return Matcher.quoteReplacement(value == null ? match.group() : value.toString());
    });
  }

  /**
   * Splits on every line break, keeping empty lines, then hard-breaks each line into chunks of at
   * most maxWidth graphemes without regard to words. Example: "abcde" with width 2 gives "ab",
   * "cd", "e".
   */
  public List<String> wrap(String value, int maxWidth) {
    if (maxWidth < 1) throw new IllegalArgumentException("maxWidth must be positive");
    var result = new ArrayList<String>();
    for (var line : value.split("\\R", -1)) {
      var matcher = GRAPHEME.matcher(line);
      int start = 0;
      int count = 0;
      while (matcher.find()) {
        // Once the (maxWidth + 1)th grapheme is found, the chunk before it is emitted and that
        // grapheme starts the next chunk with a count of 1.
        if (count++ == maxWidth) {
          result.add(line.substring(start, matcher.start()));
          start = matcher.start();
          count = 1;
        }
      }
      result.add(line.substring(start));
    }
    return List.copyOf(result);
  }
}
