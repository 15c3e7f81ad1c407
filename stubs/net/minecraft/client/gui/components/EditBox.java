// Stand-in for Minecraft's EditBox: real single-line text editing (value, cursor, selection, filter, responder); drawing does nothing.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class EditBox extends AbstractWidget implements Renderable {
    public static final int BACKWARDS = -1;
    public static final int FORWARDS = 1;
    public static final int DEFAULT_TEXT_COLOR = 14737632;
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    private boolean isEditable = true;
    private int displayPos;
    private int cursorPos;
    private int highlightPos;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int textColorUneditable = 7368816;
    private String suggestion;
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;
    private BiFunction<String, Integer, FormattedCharSequence> formatter = (text, start) -> FormattedCharSequence
            .forward(text, net.minecraft.network.chat.Style.EMPTY);
    private Component hint;

    public EditBox(Font font, int width, int height, Component message) {
        this(font, 0, 0, width, height, message);
    }

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this(font, x, y, width, height, null, message);
    }

    public EditBox(Font font, int x, int y, int width, int height, EditBox previous, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        if (previous != null) {
            setValue(previous.getValue());
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFormatter(BiFunction<String, Integer, FormattedCharSequence> formatter) {
        this.formatter = formatter;
    }

    @Override
    protected net.minecraft.network.chat.MutableComponent createNarrationMessage() {
        Component message = getMessage();
        return Component.translatable("gui.narrate.editBox", message, value);
    }

    public void setValue(String text) {
        if (!filter.test(text)) {
            return;
        }
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        setHighlightPos(cursorPos);
        onValueChange(text);
    }

    public String getValue() {
        return value;
    }

    public String getHighlighted() {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        return value.substring(start, end);
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    // Same rule as chat input: no section sign, no control characters, no DEL.
    private static boolean isAllowedChar(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    private static String filterText(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isAllowedChar(c)) {
                out.append(c);
            }
        }
        return out.toString();
    }

    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        // Room left once the selected text is replaced.
        int room = maxLength - value.length() + (end - start);
        if (room <= 0) {
            return;
        }
        String insert = filterText(text);
        if (insert.length() > room) {
            int cut = room;
            if (Character.isHighSurrogate(insert.charAt(cut - 1))) {
                cut--;
            }
            insert = insert.substring(0, cut);
        }
        String result = new StringBuilder(value).replace(start, end, insert).toString();
        if (filter.test(result)) {
            value = result;
            setCursorPosition(start + insert.length());
            setHighlightPos(cursorPos);
            onValueChange(value);
        }
    }

    private void onValueChange(String text) {
        if (responder != null) {
            responder.accept(text);
        }
    }

    private void deleteText(int count) {
        if (Screen.hasControlDown()) {
            deleteWords(count);
        } else {
            deleteChars(count);
        }
    }

    public void deleteWords(int count) {
        if (value.isEmpty()) {
            return;
        }
        if (highlightPos != cursorPos) {
            insertText("");
        } else {
            deleteCharsToPos(getWordPosition(count));
        }
    }

    public void deleteChars(int count) {
        deleteCharsToPos(getCursorPos(count));
    }

    public void deleteCharsToPos(int pos) {
        if (value.isEmpty()) {
            return;
        }
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int start = Math.min(pos, cursorPos);
        int end = Math.max(pos, cursorPos);
        if (start == end) {
            return;
        }
        String result = new StringBuilder(value).delete(start, end).toString();
        if (filter.test(result)) {
            value = result;
            moveCursorTo(start, false);
            onValueChange(value);
        }
    }

    public int getWordPosition(int count) {
        return getWordPosition(count, cursorPos);
    }

    private int getWordPosition(int count, int from) {
        int pos = from;
        boolean backwards = count < 0;
        for (int i = 0; i < Math.abs(count); i++) {
            if (backwards) {
                while (pos > 0 && value.charAt(pos - 1) == ' ') {
                    pos--;
                }
                while (pos > 0 && value.charAt(pos - 1) != ' ') {
                    pos--;
                }
            } else {
                int space = value.indexOf(' ', pos);
                if (space == -1) {
                    pos = value.length();
                } else {
                    pos = space;
                    while (pos < value.length() && value.charAt(pos) == ' ') {
                        pos++;
                    }
                }
            }
        }
        return pos;
    }

    public void moveCursor(int delta, boolean select) {
        moveCursorTo(getCursorPos(delta), select);
    }

    // Moves by code points, so a surrogate pair counts as one step.
    private int getCursorPos(int delta) {
        int pos = cursorPos;
        if (delta > 0) {
            for (int i = 0; i < delta && pos < value.length(); i++) {
                pos += Character.charCount(value.codePointAt(pos));
            }
        } else {
            for (int i = 0; i > delta && pos > 0; i--) {
                pos -= Character.charCount(value.codePointBefore(pos));
            }
        }
        return pos;
    }

    public void moveCursorTo(int pos, boolean select) {
        setCursorPosition(pos);
        if (!select) {
            setHighlightPos(cursorPos);
        }
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        scrollTo(cursorPos);
    }

    public void moveCursorToStart(boolean select) {
        moveCursorTo(0, select);
    }

    public void moveCursorToEnd(boolean select) {
        moveCursorTo(value.length(), select);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isActive() || !isFocused()) {
            return false;
        }
        if (Screen.isSelectAll(keyCode)) {
            moveCursorToEnd(false);
            setHighlightPos(0);
            return true;
        }
        if (Screen.isCopy(keyCode)) {
            Minecraft.getInstance().keyboardHandler.setClipboard(getHighlighted());
            return true;
        }
        if (Screen.isPaste(keyCode)) {
            if (isEditable) {
                insertText(Minecraft.getInstance().keyboardHandler.getClipboard());
            }
            return true;
        }
        if (Screen.isCut(keyCode)) {
            Minecraft.getInstance().keyboardHandler.setClipboard(getHighlighted());
            if (isEditable) {
                insertText("");
            }
            return true;
        }
        switch (keyCode) {
            case 259 -> {
                // Backspace
                if (isEditable) {
                    deleteText(-1);
                }
                return true;
            }
            case 261 -> {
                // Delete
                if (isEditable) {
                    deleteText(1);
                }
                return true;
            }
            case 262 -> {
                // Right
                if (Screen.hasControlDown()) {
                    moveCursorTo(getWordPosition(1), Screen.hasShiftDown());
                } else {
                    moveCursor(1, Screen.hasShiftDown());
                }
                return true;
            }
            case 263 -> {
                // Left
                if (Screen.hasControlDown()) {
                    moveCursorTo(getWordPosition(-1), Screen.hasShiftDown());
                } else {
                    moveCursor(-1, Screen.hasShiftDown());
                }
                return true;
            }
            case 268 -> {
                // Home
                moveCursorToStart(Screen.hasShiftDown());
                return true;
            }
            case 269 -> {
                // End
                moveCursorToEnd(Screen.hasShiftDown());
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    public boolean canConsumeInput() {
        return isVisible() && isFocused() && isEditable();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (isAllowedChar(codePoint)) {
            if (isEditable) {
                insertText(Character.toString(codePoint));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - getX();
        if (bordered) {
            offset -= 4;
        }
        String shown = font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth());
        moveCursorTo(font.plainSubstrByWidth(shown, offset).length() + displayPos, Screen.hasShiftDown());
    }

    /**
     * Draws nothing in this stub, so the border, the text visible from displayPos, the cursor, the
     * selection highlight, the suggestion, the hint, the text colours and the formatter never
     * reach the screen. Minecraft's EditBox draws all of these.
     */
    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public boolean isBordered() {
        return bordered;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextColorUneditable(int color) {
        this.textColorUneditable = color;
    }

    @Override
    public void setFocused(boolean focused) {
        if (canLoseFocus || focused) {
            super.setFocused(focused);
        }
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    public int getInnerWidth() {
        return bordered ? width - 8 : width;
    }

    public void setHighlightPos(int pos) {
        highlightPos = Math.max(0, Math.min(value.length(), pos));
        scrollTo(highlightPos);
    }

    // Keeps pos inside the visible window that starts at displayPos.
    private void scrollTo(int pos) {
        if (font == null) {
            return;
        }
        displayPos = Math.min(displayPos, value.length());
        if (pos < displayPos) {
            displayPos = pos;
        } else {
            int inner = getInnerWidth();
            while (displayPos < pos && font.width(value.substring(displayPos, pos)) > inner) {
                displayPos++;
            }
        }
        displayPos = Math.max(0, Math.min(displayPos, value.length()));
    }

    public void setCanLoseFocus(boolean canLoseFocus) {
        this.canLoseFocus = canLoseFocus;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public int getScreenX(int charIndex) {
        if (charIndex > value.length()) {
            return getX();
        }
        int from = Math.min(displayPos, charIndex);
        int to = Math.max(displayPos, charIndex);
        return getX() + (bordered ? 4 : 0) + font.width(value.substring(from, to));
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, createNarrationMessage());
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }
}
