// Stand-in for Minecraft's Options: the client options the project reads.
package net.minecraft.client;

public class Options {
    // 0 means "auto": the largest scale that still fits the window.
    private final OptionInstance<Integer> guiScale = new OptionInstance<>("options.guiScale", 0);
    private final OptionInstance<Boolean> forceUnicodeFont = new OptionInstance<>("options.forceUnicodeFont", false);
    public boolean hideGui;
    public String languageCode = "en_us";

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }

    public OptionInstance<Boolean> forceUnicodeFont() {
        return forceUnicodeFont;
    }
}
