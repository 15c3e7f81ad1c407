/*
 * Lets the mouse drag extend a text selection in a search field. A left-button drag on a focused
 * field maps the pointer's x position to a character index in the text, using the field's scroll
 * offset read through EditBoxScrollAccess. Dragging past either edge reaches one code point beyond
 * the visible text.
 */
package top.symebex.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

import top.symebex.mixin.EditBoxScrollAccess;

/** Text field that supports selecting text by dragging the mouse. */
public final class NativeSearchField extends GuiTextFieldNop {
    public NativeSearchField(int id, Screen parent, int x, int y, int width, String text) {
        super(id, parent, x, y, width, 20, text);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
        if (button != 0 || !isFocused()) {
            return false;
        }
        int displayStart = ((EditBoxScrollAccess) (Object) this).symebex$displayPos();
        String value = getValue();
        Font font = Minecraft.getInstance().font;
        // Pointer x relative to the text start, 4 pixels in from the field's edge; e.g. mouseX
        // 107.6 with getX 100 gives 3.
        int relativeX = (int) Math.floor(mouseX) - getX() - 4;
        int cursor;
        if (relativeX < 0) {
            // Left of the text, step one code point before the first visible index, unless already
            // at index 0.
            cursor = value.offsetByCodePoints(displayStart, displayStart == 0 ? 0 : -1);
        } else if (relativeX > getInnerWidth()) {
            // Right of the text, take the index just past the last visible character, then one
            // more code point if text remains.
            int visible = font.plainSubstrByWidth(value.substring(displayStart), getInnerWidth()).length();
            cursor = displayStart + visible;
            if (cursor < value.length()) {
                cursor = value.offsetByCodePoints(cursor, 1);
            }
        } else {
            cursor = displayStart + font.plainSubstrByWidth(
                    value.substring(displayStart), relativeX).length();
        }
        // Step back off a low surrogate so a surrogate pair is never split.
        if (cursor > 0 && cursor < value.length() && Character.isLowSurrogate(value.charAt(cursor))) {
            cursor--;
        }
        setHighlightPos(cursor);
        return true;
    }
}
