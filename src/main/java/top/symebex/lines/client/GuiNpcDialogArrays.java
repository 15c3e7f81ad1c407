/*
 * Edits the NPC's dialog options as an ordered list built from copies made by DialogArrays.copy.
 * The constructor loads from the local NPC and asks the server for the ADVANCED menu data, which
 * setGuiData applies unless something was already edited. The selection button or a double click
 * opens GuiDialogSelection, and selected(id, name) writes the chosen dialog into the selected
 * entry. save renumbers the entries by list position and replaces npc.dialogs before sending the
 * advanced tag.
 */
package top.symebex.lines.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.client.gui.select.GuiDialogSelection;
import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.constants.EnumMenuType;
import noppes.npcs.controllers.data.DialogOption;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketMenuGet;
import noppes.npcs.packets.server.SPacketMenuSave;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.listeners.GuiSelectionListener;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;
import noppes.npcs.shared.client.gui.listeners.IGuiData;

import top.symebex.lines.DialogArrays;

/**
 * Editor for the NPC's dialog options: entries are chosen through the dialog selection gui
 * and get their slot from their position in the list on save.
 */
public final class GuiNpcDialogArrays extends GuiNPCInterface2 implements ICustomScrollListener, IGuiData, GuiSelectionListener {

    /**
     * Working list whose order becomes the slot order on save.
     */
    private final List<DialogOption> entries = new ArrayList<>();
    private int selected = -1;
    /**
     * Once true, setGuiData no longer reloads entries from the NPC.
     */
    private boolean edited;

    public GuiNpcDialogArrays(EntityNPCInterface npc) {
        super(npc);
        load();
        Packets.sendServer(new SPacketMenuGet(EnumMenuType.ADVANCED));
    }

    private void load() {
        entries.clear();
        // Entries follow the order given by DialogArrays.ordered.
        DialogArrays.ordered(npc.dialogs).forEach(option -> entries.add(DialogArrays.copy(option)));
        // Clamps the old selection into the new list: 3 entries and selected 5 give 2, and an
        // empty list gives -1.
        selected = entries.isEmpty() ? -1 : Math.max(0, Math.min(selected, entries.size() - 1));
    }

    @Override
    public void init() {
        super.init();
        addLabel(new GuiLabel(0, "symebex.arrays.dialogs", guiLeft + 4, guiTop + 5));
        GuiCustomScrollNop scroll = new GuiCustomScrollNop(this, 0);
        scroll.disabledSearch();
        scroll.setSize(408, 117);
        scroll.guiLeft = guiLeft + 4;
        scroll.guiTop = guiTop + 18;
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            // Shows the 1-based position, the title and the dialog id, for example "1. Greeting
            // [3]".
            labels.add((i + 1) + ". " + entries.get(i).title + " [" + entries.get(i).dialogId + "]");
        }
        scroll.setUnsortedList(labels);
        scroll.setSelectedIndex(selected);
        addScroll(scroll);
        addButton(new GuiButtonNop(this, 4, guiLeft + 4, guiTop + 141, 408, 20, "dialog.selectoption"));
        getButton(4).setEnabled(selected >= 0);
        addButton(new GuiButtonNop(this, 0, guiLeft + 4, guiTop + 167, 96, 20, "gui.add"));
        addButton(new GuiButtonNop(this, 1, guiLeft + 108, guiTop + 167, 96, 20, "gui.remove"));
        addButton(new GuiButtonNop(this, 2, guiLeft + 212, guiTop + 167, 96, 20, "symebex.arrays.up"));
        addButton(new GuiButtonNop(this, 3, guiLeft + 316, guiTop + 167, 96, 20, "symebex.arrays.down"));
        getButton(1).setEnabled(selected >= 0);
        // Up is enabled only below the first row, and down only above the last.
        getButton(2).setEnabled(selected > 0);
        getButton(3).setEnabled(selected >= 0 && selected + 1 < entries.size());
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        switch (button.id) {
            // New options start with the DialogOption defaults until a dialog is chosen for them.
            case 0 -> { entries.add(new DialogOption()); selected = entries.size() - 1; }
            // Removing the last row moves the selection up one, and removing the only row leaves
            // -1.
            case 1 -> { entries.remove(selected); selected = Math.min(selected, entries.size() - 1); }
            case 2, 3 -> {
                int next = selected + (button.id == 2 ? -1 : 1);
                if (selected < 0 || next < 0 || next >= entries.size()) return;
                Collections.swap(entries, selected, next);
                selected = next;
            }
            case 4 -> {
                // Set before anything is chosen, so even a cancelled selection keeps later server
                // data from replacing the list.
                edited = true;
                // Returns without init because the selection gui now covers this screen.
                setSubGui(new GuiDialogSelection(entries.get(selected).dialogId));
                return;
            }
            default -> { }
        }
        edited = true;
        init();
    }

    @Override
    public void scrollClicked(double x, double y, int button, GuiCustomScrollNop scroll) {
        // The dialog screen has no text field, so the selection can change without storing
        // anything first.
        selected = scroll.getSelectedIndex();
        init();
    }

    @Override
    public void scrollDoubleClicked(String label, GuiCustomScrollNop scroll) {
        // A double click does the same as the selection button, but only when an entry is
        // selected.
        if (selected >= 0) {
            edited = true;
            setSubGui(new GuiDialogSelection(entries.get(selected).dialogId));
        }
    }

    @Override
    public void selected(int id, String name) {
        // Guards the callback in case the selection was cleared while the selection gui was open.
        if (selected >= 0 && selected < entries.size()) {
            entries.get(selected).dialogId = id;
            entries.get(selected).title = name;
            edited = true;
        }
    }

    @Override
    public void setGuiData(CompoundTag compound) {
        npc.advanced.readToNBT(compound);
        // Local edits win over data that arrives after the first change.
        if (!edited) load();
        init();
    }

    @Override
    public void save() {
        HashMap<Integer, DialogOption> dialogs = new HashMap<>();
        for (int i = 0; i < entries.size(); i++) {
            // Each option is copied and its slot set to its list position, so the third entry gets
            // slot 2 and map key 2.
            DialogOption option = DialogArrays.copy(entries.get(i));
            option.slot = i;
            dialogs.put(i, option);
        }
        // Replaces the NPC's whole dialog map, so options removed from the list are gone.
        npc.dialogs = dialogs;
        Packets.sendServer(new SPacketMenuSave(EnumMenuType.ADVANCED, npc.advanced.save(new CompoundTag())));
    }
}
