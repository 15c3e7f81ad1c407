// Stand-in for the NPC mod's GuiTextAreaScreen: only what this project uses.
package noppes.npcs.shared.client.gui;

import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiTextArea;
import noppes.npcs.shared.client.gui.listeners.ITextChangeListener;

// A sub screen for editing a long text in a text area (component id 2). The edited text is kept in
// "text" for the parent to read when it closes.
public class GuiTextAreaScreen extends GuiBasic implements ITextChangeListener {
    public String text;
    private GuiTextArea textarea;

    public GuiTextAreaScreen(String text) {
        this.text = text == null ? "" : text;
        this.imageWidth = 256;
        this.imageHeight = 212;
        this.closeOnEsc = true;
        setBackground("menubg.png");
    }

    @Override
    public void init() {
        super.init();
        textarea = new GuiTextArea(2, guiLeft + 4, guiTop + 4, imageWidth - 8, imageHeight - 34, text);
        textarea.setListener(this);
        add(textarea);
        addButton(new GuiButtonNop(this, 103, guiLeft + 4, guiTop + imageHeight - 26, 56, 20, "gui.clear"));
        addButton(new GuiButtonNop(this, 100, guiLeft + imageWidth - 64, guiTop + imageHeight - 26, 60, 20, "gui.close"));
    }

    @Override
    public void textUpdate(String text) {
        this.text = text;
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        switch (button.id) {
            case 100 -> close();
            case 103 -> textarea.setText("");
            default -> {
            }
        }
    }
}
