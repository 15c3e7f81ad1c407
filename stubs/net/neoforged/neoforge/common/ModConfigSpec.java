// Stand-in for NeoForge's ModConfigSpec: only what this project uses.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

// A config layout built once by a Builder. Values read and write in memory; get() works only
// while the spec holds a loaded config, as with the real loader.
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private IConfigSpec.ILoadedConfig loadedConfig;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = Collections.unmodifiableList(values);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public void acceptConfig(IConfigSpec.ILoadedConfig config) {
        loadedConfig = config;
        if (config != null) {
            // The loader's correction step: a stored value that fails its check goes back to the default.
            for (ConfigValue<?> value : values) {
                value.correct();
            }
        }
    }

    public boolean isLoaded() {
        return loadedConfig != null;
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Set<List<String>> paths = new HashSet<>();
        // Comment waiting for the next define or push; this stand-in writes no file, so it is kept only until then.
        private String[] comment = new String[0];

        public Builder comment(String comment) {
            this.comment = new String[] {comment};
            return this;
        }

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            comment = new String[0];
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            }
            for (int i = 0; i < count; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            if (!paths.add(full)) {
                throw new IllegalArgumentException("Config value " + String.join(".", full) + " is defined twice");
            }
            comment = new String[0];
            return full;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return define(path, defaultValue, type::isInstance);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(fullPath(path), () -> defaultValue, validator));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), () -> defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), () -> defaultValue, o -> o instanceof Integer i && i >= min && i <= max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(fullPath(path), () -> defaultValue, o -> o instanceof Long l && l >= min && l <= max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), () -> defaultValue, o -> o instanceof Double d && d >= min && d <= max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            Class<V> type = defaultValue.getDeclaringClass();
            return add(new EnumValue<>(fullPath(path), () -> defaultValue, type::isInstance));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            List<? extends T> copy = List.copyOf(defaultValue);
            return add(new ConfigValue<>(fullPath(path), () -> copy,
                o -> o instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(new ArrayList<>(values));
            for (ConfigValue<?> value : values) {
                value.spec = spec;
            }
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        private ModConfigSpec spec;
        private T value;
        private boolean assigned;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            this.path = List.copyOf(path);
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            if (spec == null) {
                throw new IllegalStateException("Cannot get config value before spec is built");
            }
            if (!spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return assigned ? value : getDefault();
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        // Stores the value unchecked; the check runs when the config is next loaded.
        public void set(T value) {
            if (spec == null) {
                throw new IllegalStateException("Cannot set config value before spec is built");
            }
            if (!spec.isLoaded()) {
                throw new IllegalStateException("Cannot set config value without assigned Config object present");
            }
            // NeoForge writes the value into the loaded config; here it stays only in this field,
            // so the loaded config never receives it.
            this.value = value;
            this.assigned = true;
        }

        void correct() {
            if (assigned && !validator.test(value)) {
                assigned = false;
                value = null;
            }
        }

        public void save() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot save config value without assigned Config object present");
            }
            spec.loadedConfig.save();
        }

        public void clearCache() {
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, Supplier<Boolean> defaultSupplier) {
            super(path, defaultSupplier, o -> o instanceof Boolean);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, Supplier<Integer> defaultSupplier, Predicate<Object> validator) {
            super(path, defaultSupplier, validator);
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class LongValue extends ConfigValue<Long> implements LongSupplier {
        LongValue(List<String> path, Supplier<Long> defaultSupplier, Predicate<Object> validator) {
            super(path, defaultSupplier, validator);
        }

        @Override
        public long getAsLong() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, Supplier<Double> defaultSupplier, Predicate<Object> validator) {
            super(path, defaultSupplier, validator);
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            super(path, defaultSupplier, validator);
        }
    }
}
