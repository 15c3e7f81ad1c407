/*
 * Edits a list of sound names and a random pitch flag on a copy of the SoundArray passed in. init
 * rebuilds the list, a text field for the selected sound and the add, remove, move and pick
 * buttons from draft and selected after every change. The pick button opens GuiSoundSelection, and
 * subGuiClosed writes the chosen resource into the selected row. Nothing reaches the caller until
 * save passes a copy of draft to the commit callback.
 */
package top.symebex.lines.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;

import noppes.npcs.client.gui.select.GuiSoundSelection;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiButtonYesNo;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

import top.symebex.lines.SoundArray;

/**
 * Edits a copy of a SoundArray and hands it to the callback on save; the random pitch
 * switch is shown only when editPitch is set.
 */
public final class SubGuiSoundArray extends GuiBasic implements ICustomScrollListener {

    /**
     * Every edit in this screen is made on draft; the caller gets it only through commit.
     */
    private final SoundArray draft;
    private final Consumer<SoundArray> commit;
    private final boolean editPitch;
    private int selected = -1;
    private GuiCustomScrollNop scroll;

    public SubGuiSoundArray(SoundArray sounds, boolean editPitch, Consumer<SoundArray> commit) {
        this.draft = sounds.copy();
        this.commit = commit;
        this.editPitch = editPitch;
        this.imageWidth = 366;
        this.imageHeight = 200;
        this.title = "";
        this.setBackground("menubg.png");
        // Starts with the first sound selected when there is one.
        if (!draft.sounds.isEmpty()) selected = 0;
    }

    @Override
    public void init() {
        super.init();
        addLabel(new GuiLabel(0, "symebex.arrays.sounds", guiLeft + 4, guiTop + 5));
        scroll = new GuiCustomScrollNop(this, 0);
        scroll.disabledSearch();
        scroll.setSize(358, 112);
        scroll.guiLeft = guiLeft + 4;
        scroll.guiTop = guiTop + 18;
        List<String> labels = new ArrayList<>();
        // Row captions are 1-based, so the second sound shows as "2. " followed by its name.
        for (int i = 0; i < draft.sounds.size(); i++) labels.add((i + 1) + ". " + draft.sounds.get(i));
        scroll.setUnsortedList(labels);
        scroll.setSelectedIndex(selected);
        addScroll(scroll);
        addTextField(new GuiTextFieldNop(0, this, guiLeft + 4, guiTop + 135, 275, 20,
            selected < 0 ? "" : draft.sounds.get(selected)));
        getTextField(0).enabled = selected >= 0;
        // Writes each typed change straight into draft so the list and the field stay in step.
        getTextField(0).setResponder(value -> {
            if (selected >= 0 && selected < draft.sounds.size()) draft.sounds.set(selected, value);
        });
        addButton(new GuiButtonNop(this, 0, guiLeft + 283, guiTop + 135, 79, 20, "mco.template.button.select"));
        getButton(0).setEnabled(selected >= 0);
        addButton(new GuiButtonNop(this, 1, guiLeft + 4, guiTop + 161, 70, 20, "gui.add"));
        addButton(new GuiButtonNop(this, 2, guiLeft + 78, guiTop + 161, 70, 20, "gui.remove"));
        addButton(new GuiButtonNop(this, 3, guiLeft + 152, guiTop + 161, 35, 20, "\u2191"));
        addButton(new GuiButtonNop(this, 4, guiLeft + 191, guiTop + 161, 35, 20, "\u2193"));
        // Remove needs a selection, up needs a row above it, and down needs a row below it.
        getButton(2).setEnabled(selected >= 0);
        getButton(3).setEnabled(selected > 0);
        getButton(4).setEnabled(selected >= 0 && selected + 1 < draft.sounds.size());
        // The pitch switch is built only when editPitch is set, so button 5 exists only then.
        if (editPitch) {
            addLabel(new GuiLabel(1, "symebex.arrays.pitch", guiLeft + 232, guiTop + 166));
            addButton(new GuiButtonYesNo(this, 5, guiLeft + 310, guiTop + 161, 52, 20, draft.randomPitch));
        }
    }

    private void storeField() {
        // The null check covers calls made before init has created the field.
        if (selected >= 0 && selected < draft.sounds.size() && getTextField(0) != null) {
            draft.sounds.set(selected, getTextField(0).getValue());
        }
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        storeField();
        switch (button.id) {
            // The current sound is the selection gui's starting value; the return skips init while
            // that gui is open.
            case 0 -> { setSubGui(new GuiSoundSelection(draft.sounds.get(selected))); return; }
            case 1 -> { draft.sounds.add(""); selected = draft.sounds.size() - 1; }
            // Keeps the index unless the last row was removed: removing row 1 of 2 gives min(1, 0)
            // = 0, and removing the only row gives -1.
            case 2 -> { draft.sounds.remove(selected); selected = Math.min(selected, draft.sounds.size() - 1); }
            case 3, 4 -> {
                int next = selected + (button.id == 3 ? -1 : 1);
                // Moves past either end are ignored without rebuilding.
                if (selected < 0 || next < 0 || next >= draft.sounds.size()) return;
                Collections.swap(draft.sounds, selected, next);
                selected = next;
            }
            // A button value of 1 turns random pitch on, and any other value turns it off.
            case 5 -> draft.randomPitch = button.getValue() == 1;
            default -> { }
        }
        // Rebuilds all widgets so the labels and enabled states match the new draft.
        init();
    }

    @Override
    public void scrollClicked(double x, double y, int button, GuiCustomScrollNop scroll) {
        storeField();
        // The field is stored before selected changes, so the text goes to the row it was typed
        // for.
        selected = scroll.getSelectedIndex();
        init();
    }

    @Override
    public void scrollDoubleClicked(String label, GuiCustomScrollNop scroll) {}

    @Override
    public void subGuiClosed(Screen subgui) {
        // Applies the pick only when a resource was chosen and a row is selected, and updates the
        // field as well so the next store keeps it.
        if (subgui instanceof GuiSoundSelection soundGui && soundGui.selectedResource != null && selected >= 0) {
            draft.sounds.set(selected, soundGui.selectedResource.toString());
            getTextField(0).setValue(soundGui.selectedResource.toString());
        }
    }

    @Override
    public void save() {
        storeField();
        // The callback gets a fresh copy() of draft.
        commit.accept(draft.copy());
    }
}
