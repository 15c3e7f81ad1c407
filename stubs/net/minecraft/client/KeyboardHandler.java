// Stand-in for Minecraft's KeyboardHandler: the clipboard, kept in memory instead of the system clipboard.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        this.clipboard = text == null ? "" : text;
    }
}
