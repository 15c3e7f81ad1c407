package bin.cnpcplus.util;

public final class FormatUtil {
    private FormatUtil() {
    }

    /**
     * Puts the format codes before the text and after each line break, so every line starts in
     * that format. A null or empty format leaves the text as it is.
     */
    public static String applyDefault(String text, String format) {
        if (text == null || format == null || format.isEmpty()) return text;
        return format + text.replace("\n", "\n" + format);
    }
}
