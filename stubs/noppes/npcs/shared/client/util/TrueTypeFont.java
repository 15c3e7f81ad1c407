// Stand-in for the NPC mod's TrueTypeFont: only what this project uses.
package noppes.npcs.shared.client.util;

import com.mojang.blaze3d.vertex.PoseStack;

// Font of the text areas. Drawing is a no-op; widths are a fixed 6 px a character.
public class TrueTypeFont {
    private final int lineHeight;

    public TrueTypeFont(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void draw(PoseStack stack, String text, float x, float y, int color) {
    }

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * 6;
    }

    public int height() {
        return lineHeight;
    }
}
