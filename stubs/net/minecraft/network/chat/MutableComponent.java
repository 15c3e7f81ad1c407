// Stand-in for Minecraft's MutableComponent: only what this project uses.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;

    MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
        this.contents = contents;
        this.siblings = siblings;
        this.style = style;
    }

    public static MutableComponent create(ComponentContents contents) {
        return new MutableComponent(contents, new ArrayList<>(), Style.EMPTY);
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        return setStyle(modifier.apply(style));
    }

    public MutableComponent withStyle(Style style) {
        return setStyle(style.applyTo(this.style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    // One character per code point, each with the style of the piece it comes from.
    @Override
    public FormattedCharSequence getVisualOrderText() {
        // Rebuilt on each call in text order; Minecraft gets it from Language.getVisualOrder,
        // which can reorder bidirectional text, and caches it per language.
        List<FormattedCharSequence> parts = new ArrayList<>();
        visit((partStyle, text) -> {
            parts.add(FormattedCharSequence.forward(text, partStyle));
            return Optional.empty();
        }, Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof MutableComponent other && contents.equals(other.contents)
                && style.equals(other.style) && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contents, style, siblings);
    }

    @Override
    public String toString() {
        // Gives the plain text here; Minecraft's toString shows contents, style and siblings
        // instead.
        return getString();
    }
}
