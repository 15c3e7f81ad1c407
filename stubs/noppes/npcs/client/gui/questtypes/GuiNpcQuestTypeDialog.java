// Stand-in for the NPC mod's GuiNpcQuestTypeDialog: only what this project uses.
package noppes.npcs.client.gui.questtypes;

import java.util.TreeMap;

import net.minecraft.client.gui.screens.Screen;
import noppes.npcs.client.gui.select.GuiDialogSelection;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.listeners.GuiSelectionListener;

// The settings of a dialog quest: three dialogs to read, each picked with buttons 3-5 and cleared
// with buttons 9-11.
public class GuiNpcQuestTypeDialog extends GuiNPCInterface implements GuiSelectionListener {
    private final Quest quest;
    private final TreeMap<Integer, Integer> dialogs = new TreeMap<>();
    private final TreeMap<Integer, String> titles = new TreeMap<>();
    private int selectedSlot = -1;

    public GuiNpcQuestTypeDialog(EntityNPCInterface npc, Quest quest) {
        super(npc);
        this.quest = quest;
        this.imageWidth = 256;
        this.imageHeight = 216;
        setBackground("menubg.png");
        this.closeOnEsc = true;
    }

    @Override
    public void init() {
        super.init();
        for (int i = 0; i < 3; i++) {
            String title = titles.getOrDefault(i, "dialog.selectoption");
            addButton(new GuiButtonNop(this, 3 + i, guiLeft + 10, guiTop + 55 + i * 22, 200, 20, title));
            addButton(new GuiButtonNop(this, 9 + i, guiLeft + 212, guiTop + 55 + i * 22, 20, 20, "X"));
        }
        addButton(new GuiButtonNop(this, 0, guiLeft + 150, guiTop + 190, 98, 20, "gui.back"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 0) {
            close();
        } else if (button.id >= 3 && button.id <= 5) {
            selectedSlot = button.id - 3;
            setSubGui(new GuiDialogSelection(dialogs.getOrDefault(selectedSlot, -1)));
        } else if (button.id >= 9 && button.id <= 11) {
            dialogs.remove(button.id - 9);
            titles.remove(button.id - 9);
            init();
        }
    }

    @Override
    public void selected(int id, String name) {
        if (selectedSlot >= 0) {
            // In this stub a picked dialog stays only in this screen's maps and never reaches the
            // quest, so it is lost when the screen closes; the mod's own screen writes it into the
            // quest's dialog data.
            dialogs.put(selectedSlot, id);
            titles.put(selectedSlot, name);
        }
    }

    @Override
    public void subGuiClosed(Screen gui) {
        init();
    }
}
