/*
 * Edits the lines of one category, picked by type, on a list of entries built from
 * LinesData.category on the NPC's advanced data. The constructor fills entries from the local NPC
 * and asks the server for the ADVANCED menu data, which setGuiData reads back in. init rebuilds
 * every widget from entries and selected, and it runs after each change. Typing, the toolbar and
 * the sound sub gui change only entries until save writes them back under new keys 0..n-1 and
 * sends the whole advanced tag. The edited flag stops later server data from overwriting local
 * changes.
 */
package top.symebex.lines.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;

import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.constants.EnumMenuType;
import noppes.npcs.controllers.data.Line;
import noppes.npcs.controllers.data.Lines;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketMenuGet;
import noppes.npcs.packets.server.SPacketMenuSave;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextArea;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;
import noppes.npcs.shared.client.gui.listeners.IGuiData;

import top.symebex.lines.ArrayLine;
import top.symebex.lines.LinesData;
import top.symebex.text.StyledText;
import top.symebex.text.client.NativeTextToolbar;
import top.symebex.text.client.StyledTextArea;

/**
 * Editor for one lines category: entry list on the left, a styled text area with its
 * toolbar and a sound button for the selected entry on the right.
 */
public final class GuiLinesArrayEditor extends GuiNPCInterface2 implements ICustomScrollListener, IGuiData {

    /**
     * Category key passed to LinesData.category on load and save.
     */
    private final int type;
    private final List<ArrayLine> entries = new ArrayList<>();
    /**
     * Index into entries, or -1 when the list is empty; load and remove keep it in range.
     */
    private int selected = -1;
    private GuiTextArea text;
    /**
     * Set by any change; once true, setGuiData keeps entries instead of reloading them.
     */
    private boolean edited;
    private GuiCustomScrollNop scroll;
    private NativeTextToolbar toolbar;

    public GuiLinesArrayEditor(EntityNPCInterface npc, int type) {
        super(npc);
        this.type = type;
        // The entries load from the local NPC first so the screen has content at once; setGuiData
        // then applies the server's data.
        load();
        Packets.sendServer(new SPacketMenuGet(EnumMenuType.ADVANCED));
    }

    private void load() {
        Lines lines = LinesData.category(npc.advanced, type);
        entries.clear();
        // Entries follow the order of LinesData.slots, so their list positions need not match the
        // old slot numbers.
        for (int slot : LinesData.slots(lines.lines)) entries.add(ArrayLine.of(lines.lines.get(slot)).copy());
        // Keeps the old selection where it still fits; with 3 entries a selected of 5 becomes 2,
        // -1 becomes 0, and an empty list gives -1.
        selected = entries.isEmpty() ? -1 : Math.max(0, Math.min(selected, entries.size() - 1));
    }

    @Override
    public void init() {
        super.init();
        addLabel(new GuiLabel(0, "symebex.arrays.texts", guiLeft + 4, guiTop + 5));
        scroll = new GuiCustomScrollNop(this, 0);
        scroll.disabledSearch();
        scroll.setSize(158, 140);
        scroll.guiLeft = guiLeft + 4;
        scroll.guiTop = guiTop + 18;
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) labels.add(label(i));
        scroll.setUnsortedList(labels);
        scroll.setSelectedIndex(selected);
        addScroll(scroll);
        // The first StyledText is the starting value and the supplier gives the current one; both
        // fall back to an empty StyledText when nothing is selected.
        text = new StyledTextArea(0, guiLeft + 170, guiTop + 66, 242, 60,
            selected < 0 ? new StyledText("", "") : entries.get(selected).styled(),
            () -> selected < 0 ? new StyledText("", "") : entries.get(selected).styled());
        text.enabled = selected >= 0;
        // Writes each change straight into the entry and updates only that row's label, so typing
        // does not rebuild the screen.
        text.setListener(value -> {
            if (selected >= 0 && selected < entries.size()) {
                edited |= !entries.get(selected).getText().equals(value);
                entries.get(selected).setText(value);
                refreshLabel();
            }
        });
        add(text);
        // The toolbar reads and replaces the styled text of the selected entry and marks the
        // editor as edited.
        toolbar = new NativeTextToolbar(this, text, guiTop + 18,
            () -> entries.get(selected).styled(),
            value -> { entries.get(selected).styled(value); edited = true; refreshLabel(); }, false);
        addButton(new GuiButtonNop(this, 4, guiLeft + 170, guiTop + 133, 242, 20, "symebex.arrays.sounds"));
        getButton(4).setEnabled(selected >= 0);
        addButton(new GuiButtonNop(this, 0, guiLeft + 4, guiTop + 166, 96, 20, "gui.add"));
        addButton(new GuiButtonNop(this, 1, guiLeft + 108, guiTop + 166, 96, 20, "gui.remove"));
        addButton(new GuiButtonNop(this, 2, guiLeft + 212, guiTop + 166, 96, 20, "symebex.arrays.up"));
        addButton(new GuiButtonNop(this, 3, guiLeft + 316, guiTop + 166, 96, 20, "symebex.arrays.down"));
        // Remove needs a selection, up needs a row above it, and down needs a row below it.
        getButton(1).setEnabled(selected >= 0);
        getButton(2).setEnabled(selected > 0);
        getButton(3).setEnabled(selected >= 0 && selected + 1 < entries.size());
    }

    /**
     * Moves the text area's current text into the selected entry before the selection or list
     * order changes, so the text is not lost or written into the wrong entry.
     */
    private void storeField() {
        if (text == null || selected < 0 || selected >= entries.size()) return;
        edited |= !entries.get(selected).getText().equals(text.text);
        entries.get(selected).setText(text.text);
    }

    /**
     * Builds a 1-based row caption with newlines turned into spaces, so "Hi\nthere" in row 0 shows
     * as "1. Hi there".
     */
    private String label(int row) {
        return (row + 1) + ". " + entries.get(row).getText().replace('\n', ' ');
    }

    private void refreshLabel() {
        if (scroll != null && selected >= 0 && selected < scroll.getList().size()) {
            scroll.getList().set(selected, label(selected));
        }
    }

    @Override
    public void render(GuiGraphics graphics, int x, int y, float partial) {
        super.render(graphics, x, y, partial);
        // Drawn after the base screen and hidden while a sub gui is open.
        if (!hasSubGui() && toolbar != null) toolbar.draw(graphics);
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        // The toolbar gets the first chance at the button id; if it takes the click, nothing else
        // runs.
        if (toolbar != null && toolbar.click(button.id)) return;
        storeField();
        switch (button.id) {
            case 0 -> { entries.add(new ArrayLine()); selected = entries.size() - 1; }
            // Keeps the same index unless that was the last row: removing row 2 of 3 gives min(2,
            // 1) = 1, and removing the only entry gives -1.
            case 1 -> { entries.remove(selected); selected = Math.min(selected, entries.size() - 1); }
            case 2, 3 -> {
                // Up moves by -1 and down by +1, so down from row 1 swaps rows 1 and 2 and selects
                // 2.
                int next = selected + (button.id == 2 ? -1 : 1);
                if (selected < 0 || next < 0 || next >= entries.size()) return;
                Collections.swap(entries, selected, next);
                selected = next;
            }
            case 4 -> {
                edited = true;
                ArrayLine line = entries.get(selected);
                // The callback replaces the entry's sounds; the return skips init while the sub
                // gui is open.
                setSubGui(new SubGuiSoundArray(line.sounds, false, sounds -> { line.sounds = sounds; edited = true; }));
                return;
            }
            default -> { }
        }
        // Add, remove and moves all mark the editor as edited and rebuild the widgets for the new
        // selection.
        edited = true;
        init();
    }

    @Override
    public void scrollClicked(double x, double y, int button, GuiCustomScrollNop scroll) {
        // The text must be stored before selected changes, or it would go into the newly clicked
        // entry.
        storeField();
        selected = scroll.getSelectedIndex();
        init();
    }

    @Override
    public void scrollDoubleClicked(String label, GuiCustomScrollNop scroll) {}

    @Override
    public void setGuiData(CompoundTag compound) {
        storeField();
        npc.advanced.readToNBT(compound);
        // Local edits win: once anything was changed, only npc.advanced is refreshed and the
        // edited list stays.
        if (!edited) load();
        init();
    }

    @Override
    public void save() {
        storeField();
        HashMap<Integer, Line> lines = new HashMap<>();
        // Keys become list positions 0..n-1, so the order shown in the list is the saved order.
        for (int i = 0; i < entries.size(); i++) lines.put(i, entries.get(i).copy());
        LinesData.category(npc.advanced, type).lines = lines;
        // Sends the whole advanced tag, which now holds the rebuilt category.
        Packets.sendServer(new SPacketMenuSave(EnumMenuType.ADVANCED, npc.advanced.save(new CompoundTag())));
    }
}
