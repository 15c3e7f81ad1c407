// Stand-in for the NPC mod's GuiNpcQuestTypeKill: only what this project uses.
package noppes.npcs.client.gui.questtypes;

import java.util.Map;

import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.quests.QuestKill;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

// The settings of a kill quest: up to three targets (name fields 0-2) with their counts (fields 3-5).
public class GuiNpcQuestTypeKill extends GuiNPCInterface {
    private QuestKill quest;

    public GuiNpcQuestTypeKill(EntityNPCInterface npc, Quest q) {
        super(npc);
        this.quest = (QuestKill) q.questInterface;
        this.imageWidth = 256;
        this.imageHeight = 216;
        setBackground("menubg.png");
        this.closeOnEsc = true;
    }

    @Override
    public void init() {
        super.init();
        int i = 0;
        for (Map.Entry<String, Integer> entry : quest.targets.entrySet()) {
            if (i >= 3) {
                break;
            }
            addTarget(i++, entry.getKey(), entry.getValue());
        }
        for (; i < 3; i++) {
            addTarget(i, "", 1);
        }
        addButton(new GuiButtonNop(this, 0, guiLeft + 4, guiTop + 140, 98, 20, "gui.back"));
    }

    private void addTarget(int i, String name, int count) {
        addTextField(new GuiTextFieldNop(i, this, guiLeft + 4, guiTop + 50 + i * 22, 180, 20, name));
        GuiTextFieldNop amount = new GuiTextFieldNop(i + 3, this, guiLeft + 186, guiTop + 50 + i * 22, 24, 20,
                Integer.toString(count));
        amount.numbersOnly = true;
        amount.setMinMaxDefault(1, Integer.MAX_VALUE, 1);
        addTextField(amount);
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 0) {
            close();
        }
    }

    // Stores the filled-in targets into the quest.
    private void saveTargets() {
        quest.targets.clear();
        for (int i = 0; i < 3; i++) {
            GuiTextFieldNop name = getTextField(i);
            GuiTextFieldNop amount = getTextField(i + 3);
            if (name != null && amount != null && !name.getValue().isEmpty()) {
                quest.targets.put(name.getValue(), amount.getInteger());
            }
        }
    }

    @Override
    public void save() {
        GuiTextFieldNop.unfocus();
        saveTargets();
    }
}
