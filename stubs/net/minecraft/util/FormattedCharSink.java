// Stand-in for Minecraft's FormattedCharSink: only what this project uses.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    // Returns false to stop the walk.
    boolean accept(int index, Style style, int codePoint);
}
