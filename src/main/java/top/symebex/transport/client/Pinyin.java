package top.symebex.transport.client;

import com.ibm.icu.text.Transliterator;

import java.util.Locale;

/** Pinyin for search: Chinese names can be found by their pinyin or its initials. */
public final class Pinyin {
    private Pinyin() {
    }

    // Built on first use: loading the Han rules takes a moment.
    private static final class Holder {
        // Han-Latin gives toned pinyin syllables; Latin-ASCII drops the tone marks.
        static final Transliterator HAN = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    /** The text with each Han character written as its pinyin syllable, space-separated. */
    public static synchronized String of(String text) {
        return text == null || text.isEmpty() ? "" : Holder.HAN.transliterate(text);
    }

    /** Lowercase with all whitespace removed, so "Bei Jing" and "beijing" compare equal. */
    public static String normalizeQuery(String query) {
        return query == null ? "" : query.toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
    }

    /** True when the query's characters appear in the text in order ("bj" in "beijing"). */
    public static boolean fuzzy(String query, String text) {
        if (query == null || query.isEmpty()) {
            return true;
        }
        if (text == null) {
            return false;
        }
        int at = 0;
        for (int i = 0; i < query.length(); i++) {
            at = text.indexOf(query.charAt(i), at) + 1;
            if (at == 0) {
                return false;
            }
        }
        return true;
    }
}
