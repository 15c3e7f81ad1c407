// Stand-in for Minecraft's TranslatableContents: only what this project uses.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

// The key is looked up in Language at each visit, then %s / %n$s / %% are filled from the args.
public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    private List<FormattedText> decompose() {
        // Redone on every visit here; Minecraft caches the parts until the language changes.
        Language language = Language.getInstance();
        String template = language.getOrDefault(key);
        List<FormattedText> parts = new ArrayList<>();
        Matcher m = FORMAT.matcher(template);
        int last = 0;
        int next = 0;
        while (m.find()) {
            if (m.start() > last) {
                parts.add(FormattedText.of(template.substring(last, m.start())));
            }
            last = m.end();
            if (m.group(2).equals("%")) {
                parts.add(FormattedText.of("%"));
                continue;
            }
            // Any letter after % is filled like s here; Minecraft accepts only s and %%, and shows
            // the whole template unformatted otherwise.
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // Minecraft shows the whole template unformatted for an out-of-range index too.
            if (index >= 0 && index < args.length) {
                Object arg = args[index];
                parts.add(arg instanceof FormattedText text ? text : FormattedText.of(String.valueOf(arg)));
            } else {
                // A missing argument keeps the placeholder as written.
                parts.add(FormattedText.of(m.group()));
            }
        }
        if (last < template.length()) {
            parts.add(FormattedText.of(template.substring(last)));
        }
        return parts;
    }

    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        for (FormattedText part : decompose()) {
            Optional<T> result = part.visit(consumer);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        for (FormattedText part : decompose()) {
            Optional<T> result = part.visit(consumer, style);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof TranslatableContents t && key.equals(t.key)
                && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() {
        return key.hashCode() * 31 + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
