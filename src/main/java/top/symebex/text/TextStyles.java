/*
 * Keeps StyledText values in a side table keyed by owner object and key name. The WeakHashMap lets
 * an entry go once its owner is no longer strongly reachable. The key constants double as NBT tag
 * names in read and save. get and put are synchronized on the class and share the map.
 */
package top.symebex.text;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;

public final class TextStyles {
    public static final String DIALOG = "SymeBexDialogTextSpans";
    public static final String LOG = "SymeBexQuestLogSpans";
    public static final String COMPLETE = "SymeBexQuestCompleteSpans";
    public static final String LINE = "Spans";
    private static final Map<Object, Map<String, StyledText>> DATA = new WeakHashMap<>();

    private TextStyles() {}

    /**
     * A stored value is realigned to the given current text through edit and stored again; a
     * missing entry starts unstyled.
     */
    public static synchronized StyledText get(Object owner, String key, String text) {
        Map<String, StyledText> values = DATA.computeIfAbsent(owner, ignored -> new HashMap<>());
        StyledText value = values.getOrDefault(key, new StyledText(text, "")).edit(text);
        values.put(key, value);
        return value;
    }

    public static synchronized void put(Object owner, String key, StyledText value) {
        DATA.computeIfAbsent(owner, ignored -> new HashMap<>()).put(key, value);
    }

    public static void read(Object owner, String key, String text, CompoundTag tag) {
        put(owner, key, new StyledText(text, tag.getString(key)));
    }

    /**
     * Only the span string is written under key; the text itself is not stored by this method.
     */
    public static void save(Object owner, String key, String text, CompoundTag tag) {
        tag.putString(key, get(owner, key, text).spans());
    }
}
