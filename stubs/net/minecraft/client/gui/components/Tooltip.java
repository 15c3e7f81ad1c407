// Stand-in for Minecraft's Tooltip: a message (and narration) shown over a widget.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Tooltip {
    private static final int MAX_WIDTH = 170;
    private final Component message;
    private final Component narration;

    private Tooltip(Component message, Component narration) {
        this.message = message;
        this.narration = narration;
    }

    public static Tooltip create(Component message, Component narration) {
        return new Tooltip(message, narration);
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message, message);
    }

    public Component getMessage() {
        return message;
    }

    public Component getNarration() {
        return narration;
    }

    public List<FormattedCharSequence> toCharSequence(Minecraft minecraft) {
        // Lines are split again on every call; Minecraft's Tooltip caches them per language.
        return minecraft.font.split(message, MAX_WIDTH);
    }
}
