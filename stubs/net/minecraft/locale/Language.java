// Stand-in for Minecraft's Language: only what this project uses.
package net.minecraft.locale;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// The active key -> text table. Starts empty (keys render as themselves); the host may fill it.
public abstract class Language {
    public static final String DEFAULT = "en_us";
    private static volatile Language instance = fromMap(new ConcurrentHashMap<>());

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    // A language backed by a plain map (the table is read live).
    public static Language fromMap(Map<String, String> table) {
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return table.getOrDefault(key, fallback);
            }

            @Override
            public boolean has(String key) {
                return table.containsKey(key);
            }
        };
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);
}
