// Stand-in for Minecraft's OptionInstance: one client option value with its default.
package net.minecraft.client;

import java.util.function.Consumer;

public final class OptionInstance<T> {
    /**
     * The caption is a plain string in this stub; in Minecraft it is a translatable Component.
     */
    private final String caption;
    private final T initialValue;
    private final Consumer<T> onValueUpdate;
    T value;

    public OptionInstance(String caption, T initialValue, Consumer<T> onValueUpdate) {
        this.caption = caption;
        this.initialValue = initialValue;
        this.onValueUpdate = onValueUpdate;
        this.value = initialValue;
    }

    public OptionInstance(String caption, T initialValue) {
        this(caption, initialValue, value -> {
        });
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        if (value == null) {
            throw new IllegalArgumentException("Option " + caption + " may not be null");
        }
        if (!value.equals(this.value)) {
            this.value = value;
            onValueUpdate.accept(value);
        }
    }

    public T getDefault() {
        return initialValue;
    }

    @Override
    public String toString() {
        return caption;
    }
}
