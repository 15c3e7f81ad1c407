// Stand-in for Minecraft's ConfirmLinkScreen: asks before opening a web link.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends ConfirmScreen {
    private final String url;
    private final boolean showWarning;

    public ConfirmLinkScreen(BooleanConsumer callback, String url, boolean trusted) {
        this(callback, Component.translatable(trusted ? "chat.link.confirmTrusted" : "chat.link.confirm"), url,
                trusted);
    }

    public ConfirmLinkScreen(BooleanConsumer callback, Component title, String url, boolean trusted) {
        super(callback, title, Component.literal(url), trusted ? Component.translatable("chat.link.open")
                : CommonComponents.GUI_YES, trusted ? CommonComponents.GUI_CANCEL : CommonComponents.GUI_NO);
        this.url = url;
        // The flag is only stored. Minecraft's screen also shows a warning for links that are not
        // trusted and adds a copy button.
        this.showWarning = !trusted;
    }

    public String getUrl() {
        return url;
    }

    public void copyToClipboard() {
        minecraft.keyboardHandler.setClipboard(url);
    }
}
