/*
 * A search text field that extends the selection while the left button is dragged, reading the
 * field's scroll offset through a mixin accessor and mapping the pointer's pixel position to a
 * character offset with the game font.
 */
package bin.symebex.script.client;

import bin.symebex.mixin.script.EditBoxScrollAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

public final class NativeSearchField extends GuiTextFieldNop {
    public NativeSearchField(int id, Screen screen, int x, int y, int width, String value) {
        super(id, screen, x, y, width, 20, value);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Only a left-button drag on a focused field is handled; any other drag is reported as
        // unhandled.
        if (button != 0 || !isFocused()) return false;
        var access = (EditBoxScrollAccess)(Object)this;
        int start = access.symebex$displayPos();
        String value = getValue();
        Font font = Minecraft.getInstance().font;
        // Pixel distance measured from four pixels right of the field's x; below zero means the
        // pointer is left of the text, above getInnerWidth means it is right of it.
        int relative = (int)Math.floor(mouseX) - getX() - 4;
        int end;
        if (relative < 0) {
            // Left of the text the highlight moves one code point before displayPos, or stays at
            // 0, so displayPos 5 gives 4.
            end = value.offsetByCodePoints(start, start == 0 ? 0 : -1);
        } else if (relative > getInnerWidth()) {
            // Right of the text the highlight goes one code point past the last character that
            // fits: "abcdefgh" from displayPos 2 with "cdef" fitting gives 6, then 7.
            end = start + font.plainSubstrByWidth(value.substring(start), getInnerWidth()).length();
            if (end < value.length()) end = value.offsetByCodePoints(end, 1);
        } else {
            end = start + font.plainSubstrByWidth(value.substring(start), relative).length();
        }
        // displayPos is a code-unit offset; never place highlightPos between a surrogate pair.
        if (end > 0 && end < value.length() && Character.isLowSurrogate(value.charAt(end))) end--;
        setHighlightPos(end);
        return true;
    }
}
