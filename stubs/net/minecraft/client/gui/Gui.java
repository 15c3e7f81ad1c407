// Stand-in for Minecraft's Gui: only what this project uses.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

// The in-game overlay; here only its chat.
public class Gui {
    private final ChatComponent chat = new ChatComponent();

    public ChatComponent getChat() {
        return chat;
    }
}
