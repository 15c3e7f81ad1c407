// Stand-in for the NPC mod's GuiDialogSelection: only what this project uses.
package noppes.npcs.client.gui.select;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import noppes.npcs.controllers.DialogController;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.listeners.GuiSelectionListener;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

// Picks a dialog from a list; on closing, the parent (a GuiSelectionListener) gets its id and title.
public class GuiDialogSelection extends GuiBasic implements ICustomScrollListener {
    private final Map<String, Dialog> byTitle = new HashMap<>();
    private Dialog selectedDialog;
    private GuiCustomScrollNop scroll;

    public GuiDialogSelection(int dialogId) {
        this.selectedDialog = DialogController.instance.dialogs.get(dialogId);
        this.imageWidth = 256;
        this.imageHeight = 216;
        setBackground("menubg.png");
        this.closeOnEsc = true;
    }

    @Override
    public void init() {
        super.init();
        byTitle.clear();
        // This stub puts every dialog in one flat list keyed by "id: title", while the mod's
        // selection screen first lists dialog categories and then the dialogs of the chosen one.
        for (Dialog dialog : DialogController.instance.dialogs.values()) {
            byTitle.put(dialog.id + ": " + dialog.title, dialog);
        }
        scroll = new GuiCustomScrollNop(this, 0);
        scroll.setSize(240, 170);
        scroll.guiLeft = guiLeft + 8;
        scroll.guiTop = guiTop + 8;
        List<String> names = new ArrayList<>(byTitle.keySet());
        scroll.setList(names);
        if (selectedDialog != null) {
            scroll.setSelected(selectedDialog.id + ": " + selectedDialog.title);
        }
        addScroll(scroll);
        addButton(new GuiButtonNop(this, 2, guiLeft + 8, guiTop + 188, 98, 20, "gui.select"));
        addButton(new GuiButtonNop(this, 3, guiLeft + 150, guiTop + 188, 98, 20, "gui.cancel"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 3) {
            selectedDialog = null;
        }
        close();
    }

    @Override
    public void scrollClicked(double mouseX, double mouseY, int button, GuiCustomScrollNop scroll) {
        selectedDialog = byTitle.get(scroll.getSelected());
    }

    @Override
    public void scrollDoubleClicked(String selection, GuiCustomScrollNop scroll) {
        selectedDialog = byTitle.get(selection);
        close();
    }

    @Override
    public void save() {
        if (selectedDialog != null && wrapper.parent instanceof GuiSelectionListener listener) {
            listener.selected(selectedDialog.id, selectedDialog.title);
        }
    }
}
