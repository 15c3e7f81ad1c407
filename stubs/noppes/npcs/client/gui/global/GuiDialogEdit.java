// Stand-in for the NPC mod's GuiDialogEdit: only what this project uses.
package noppes.npcs.client.gui.global;

import net.minecraft.client.gui.screens.Screen;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.shared.client.gui.GuiTextAreaScreen;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ITextfieldListener;

// Edits a dialog: its title (field 1), its text (button 3 opens the text editor) and closing (66).
public class GuiDialogEdit extends GuiNPCInterface implements ITextfieldListener {
    private Dialog dialog;

    public GuiDialogEdit(Dialog dialog) {
        this.dialog = dialog;
        this.imageWidth = 386;
        this.imageHeight = 226;
        setBackground("menubg.png");
        this.closeOnEsc = true;
    }

    /**
     * Only the title and text can be edited in this stub. The mod's dialog editor also sets
     * availability, options, faction changes, quest, sound and command.
     */
    @Override
    public void init() {
        super.init();
        addLabel(new GuiLabel(1, "gui.title", guiLeft + 4, guiTop + 8));
        addTextField(new GuiTextFieldNop(1, this, guiLeft + 46, guiTop + 3, 220, 20, dialog.title));
        addLabel(new GuiLabel(3, "dialog.dialogtext", guiLeft + 4, guiTop + 30));
        addButton(new GuiButtonNop(this, 3, guiLeft + 120, guiTop + 25, 50, 20, "selectServer.edit"));
        addButton(new GuiButtonNop(this, 66, guiLeft + imageWidth - 66, guiTop + imageHeight - 24, 60, 20, "gui.done"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 3) {
            setSubGui(new GuiTextAreaScreen(dialog.text));
        } else if (button.id == 66) {
            close();
        }
    }

    @Override
    public void subGuiClosed(Screen gui) {
        if (gui instanceof GuiTextAreaScreen text) {
            dialog.text = text.text;
        }
    }

    @Override
    public void unFocused(GuiTextFieldNop textfield) {
        if (textfield.id == 1) {
            dialog.title = textfield.getValue();
        }
    }
}
