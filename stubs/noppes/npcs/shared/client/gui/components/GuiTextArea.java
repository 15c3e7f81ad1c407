// Stand-in for the NPC mod's GuiTextArea: only what this project uses.
package noppes.npcs.shared.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import noppes.npcs.shared.client.gui.listeners.ITextChangeListener;
import noppes.npcs.shared.client.util.TrueTypeFont;

// A multi-line text editor. "active" means it has the keyboard; a selection runs from
// startSelection to endSelection with the cursor at one end.
public class GuiTextArea {
    private static final TrueTypeFont font = new TrueTypeFont(10);
    private static final int KEY_ENTER = 257;
    private static final int KEY_KP_ENTER = 335;
    private static final int KEY_TAB = 258;
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_DELETE = 261;
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;
    private static final int KEY_DOWN = 264;
    private static final int KEY_UP = 265;
    private static final int KEY_HOME = 268;
    private static final int KEY_END = 269;
    private static final int KEY_A = 65;
    private static final int MOD_SHIFT = 1;
    private static final int MOD_CONTROL = 2;

    public int id;
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean enabled = true;
    public boolean active;
    public boolean visible = true;
    public boolean clicked;
    public String text = "";
    private TextContainer container;
    private int cursorPosition;
    private int startSelection;
    private int endSelection;
    private int scrolledLine;
    private ITextChangeListener listener;

    public GuiTextArea(int id, int x, int y, int width, int height, String text) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        setText(text);
    }

    public void setListener(ITextChangeListener listener) {
        this.listener = listener;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getText() {
        return text;
    }

    public void setText(String newText) {
        text = newText == null ? "" : newText.replace("\r", "");
        container = new TextContainer(text);
        container.init(font, width, height);
        cursorPosition = Math.min(cursorPosition, text.length());
        startSelection = Math.min(startSelection, text.length());
        endSelection = Math.min(endSelection, text.length());
        scrolledLine = Math.max(0, Math.min(scrolledLine, container.linesCount - container.visibleLines));
        if (listener != null) {
            listener.textUpdate(text);
        }
    }

    // Replaces the selection with the given text and puts the cursor after it.
    public void addText(String s) {
        int start = Math.min(startSelection, endSelection);
        String inserted = s == null ? "" : s;
        setText(getSelectionBeforeText() + inserted + getSelectionAfterText());
        setCursor(start + inserted.length(), false);
    }

    public String getSelectionBeforeText() {
        return text.substring(0, Math.max(0, Math.min(Math.min(startSelection, endSelection), text.length())));
    }

    public String getSelectionAfterText() {
        return text.substring(Math.max(0, Math.min(Math.max(startSelection, endSelection), text.length())));
    }

    private void setCursor(int position, boolean select) {
        position = Math.max(0, Math.min(position, text.length()));
        if (select) {
            int anchor = cursorPosition == startSelection ? endSelection : startSelection;
            startSelection = Math.min(anchor, position);
            endSelection = Math.max(anchor, position);
        } else {
            startSelection = position;
            endSelection = position;
        }
        cursorPosition = position;
        scrollToCursor();
    }

    private int lineOf(int position) {
        List<TextContainer.LineData> lines = container.lines;
        for (int i = 0; i < lines.size(); i++) {
            TextContainer.LineData line = lines.get(i);
            if (position >= line.start && position < line.end) {
                return i;
            }
        }
        return Math.max(0, lines.size() - 1);
    }

    private void scrollToCursor() {
        int line = lineOf(cursorPosition);
        if (line < scrolledLine) {
            scrolledLine = line;
        } else if (line >= scrolledLine + container.visibleLines) {
            scrolledLine = line - container.visibleLines + 1;
        }
    }

    // The text position under a screen point.
    protected int getSelectionPos(double mouseX, double mouseY) {
        if (container.lines.isEmpty()) {
            return 0;
        }
        int line = (int) ((mouseY - y - 1) / container.lineHeight) + scrolledLine;
        line = Math.max(0, Math.min(line, container.lines.size() - 1));
        TextContainer.LineData data = container.lines.get(line);
        double relative = mouseX - x - 1;
        for (int i = 0; i < data.text.length(); i++) {
            if (font.width(data.text.substring(0, i + 1)) > relative) {
                return data.start + i;
            }
        }
        return Math.min(text.length(), data.start + data.text.length());
    }

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        active = visible && enabled && inside(mouseX, mouseY);
        if (!active) {
            return false;
        }
        clicked = button == 0;
        setCursor(getSelectionPos(mouseX, mouseY), false);
        return true;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!clicked || !active) {
            return false;
        }
        setCursor(getSelectionPos(mouseX, mouseY), true);
        return true;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        boolean was = clicked;
        clicked = false;
        return was;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!visible || !inside(mouseX, mouseY)) {
            return false;
        }
        int max = Math.max(0, container.linesCount - container.visibleLines);
        scrolledLine = Math.max(0, Math.min(max, scrolledLine - (int) Math.signum(scrollY)));
        return true;
    }

    public boolean charTyped(char c, int modifiers) {
        if (!active || !enabled || c < ' ' || c == 127) {
            return false;
        }
        addText(Character.toString(c));
        return true;
    }

    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (!active || !enabled) {
            return false;
        }
        boolean shift = (modifiers & MOD_SHIFT) != 0;
        switch (key) {
            case KEY_ENTER, KEY_KP_ENTER -> addText("\n");
            case KEY_TAB -> addText("    ");
            case KEY_BACKSPACE -> {
                if (startSelection == endSelection && startSelection > 0) {
                    startSelection--;
                }
                addText("");
            }
            case KEY_DELETE -> {
                if (startSelection == endSelection && endSelection < text.length()) {
                    endSelection++;
                }
                addText("");
            }
            case KEY_LEFT -> setCursor(cursorPosition - 1, shift);
            case KEY_RIGHT -> setCursor(cursorPosition + 1, shift);
            case KEY_UP, KEY_DOWN -> {
                int line = lineOf(cursorPosition) + (key == KEY_UP ? -1 : 1);
                if (line >= 0 && line < container.lines.size()) {
                    TextContainer.LineData current = container.lines.get(lineOf(cursorPosition));
                    TextContainer.LineData target = container.lines.get(line);
                    int column = cursorPosition - current.start;
                    setCursor(target.start + Math.min(column, target.text.length()), shift);
                }
            }
            case KEY_HOME -> setCursor(container.lines.get(lineOf(cursorPosition)).start, shift);
            case KEY_END -> {
                TextContainer.LineData current = container.lines.get(lineOf(cursorPosition));
                setCursor(current.start + current.text.length(), shift);
            }
            case KEY_A -> {
                if ((modifiers & MOD_CONTROL) == 0) {
                    return false;
                }
                startSelection = 0;
                endSelection = text.length();
                cursorPosition = text.length();
            }
            // Copy, cut and paste shortcuts reach this default case and are ignored in this stub,
            // whereas the mod's script editor handles the clipboard.
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the plain text of each visible line is drawn in this stub, with no cursor, selection
     * highlight or syntax colours, unlike the mod's script editor, which shows them.
     */
    public void render(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!visible) {
            return;
        }
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFFA0A0A0);
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        int color = enabled ? 0xFFE0E0E0 : 0xFF707070;
        List<TextContainer.LineData> lines = new ArrayList<>(container.lines);
        for (int i = scrolledLine; i < lines.size() && i - scrolledLine < container.visibleLines; i++) {
            TextContainer.LineData line = lines.get(i);
            int posY = y + (i - scrolledLine) * container.lineHeight + 1;
            font.draw(graphics.pose(), line.text, x + 1, posY, color);
        }
    }
}
