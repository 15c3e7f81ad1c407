// Stand-in for Minecraft's NarrationElementOutput: where widgets put their narration text.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    default void add(NarratedElementType type, Component contents) {
        add(type, contents.getString());
    }

    void add(NarratedElementType type, String contents);

    NarrationElementOutput nest();
}
