// Stand-in for the NPC mod's GuiQuestEdit: only what this project uses.
package noppes.npcs.client.gui.global;

import net.minecraft.client.gui.screens.Screen;
import noppes.npcs.client.gui.questtypes.GuiNpcQuestTypeDialog;
import noppes.npcs.client.gui.questtypes.GuiNpcQuestTypeKill;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.constants.EnumQuestRepeat;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.quests.QuestKill;
import noppes.npcs.shared.client.gui.GuiTextAreaScreen;
import noppes.npcs.shared.client.gui.components.GuiButtonBiDirectional;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ITextfieldListener;

// Edits a quest: title (field 1), completion and log texts (buttons 3 and 4), the type (6) and its
// settings (7), and whether it repeats (8).
public class GuiQuestEdit extends GuiNPCInterface implements ITextfieldListener {
    private Quest quest;
    private boolean questlogTA;

    public GuiQuestEdit(EntityNPCInterface npc, Quest quest) {
        super(npc);
        this.quest = quest;
        this.imageWidth = 386;
        this.imageHeight = 226;
        setBackground("menubg.png");
        this.closeOnEsc = true;
    }

    /**
     * The mod's quest editor also sets rewards, the next quest, faction changes, mail and command;
     * this stub offers none of those.
     */
    @Override
    public void init() {
        super.init();
        addLabel(new GuiLabel(1, "gui.title", guiLeft + 4, guiTop + 8));
        addTextField(new GuiTextFieldNop(1, this, guiLeft + 46, guiTop + 3, 220, 20, quest.title));
        addLabel(new GuiLabel(3, "quest.completedtext", guiLeft + 4, guiTop + 30));
        addButton(new GuiButtonNop(this, 3, guiLeft + 120, guiTop + 25, 50, 20, "selectServer.edit"));
        addLabel(new GuiLabel(4, "quest.questlogtext", guiLeft + 4, guiTop + 51));
        addButton(new GuiButtonNop(this, 4, guiLeft + 120, guiTop + 46, 50, 20, "selectServer.edit"));
        addLabel(new GuiLabel(6, "gui.type", guiLeft + 4, guiTop + 93));
        addButton(new GuiButtonBiDirectional(this, 6, guiLeft + 70, guiTop + 88, 90, 20,
                new String[] {"quest.item", "quest.dialog", "quest.kill", "quest.location", "quest.areakill",
                        "quest.manual"}, Math.max(0, Math.min(quest.type, 5))));
        addButton(new GuiButtonNop(this, 7, guiLeft + 162, guiTop + 88, 50, 20, "selectServer.edit"));
        addLabel(new GuiLabel(8, "quest.repeatable", guiLeft + 4, guiTop + 114));
        addButton(new GuiButtonBiDirectional(this, 8, guiLeft + 70, guiTop + 109, 140, 20,
                new String[] {"gui.no", "gui.yes", "quest.mcdaily", "quest.mcweekly", "quest.rldaily", "quest.rlweekly"},
                quest.repeat.ordinal()));
        addButton(new GuiButtonNop(this, 66, guiLeft + imageWidth - 66, guiTop + imageHeight - 24, 60, 20, "gui.done"));
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        switch (button.id) {
            case 3 -> {
                questlogTA = false;
                setSubGui(new GuiTextAreaScreen(quest.completeText));
            }
            case 4 -> {
                questlogTA = true;
                setSubGui(new GuiTextAreaScreen(quest.logText));
            }
            case 6 -> quest.setType(button.getValue());
            // Only kill-type quests and type 1 get a settings screen in this stub, so button 7
            // does nothing for the others. The mod also opens editors for item, location and
            // manual quests.
            case 7 -> {
                if (quest.questInterface instanceof QuestKill) {
                    setSubGui(new GuiNpcQuestTypeKill(npc, quest));
                } else if (quest.type == 1) {
                    setSubGui(new GuiNpcQuestTypeDialog(npc, quest));
                }
            }
            case 8 -> quest.repeat = EnumQuestRepeat.values()[button.getValue()];
            case 66 -> close();
            default -> {
            }
        }
    }

    @Override
    public void subGuiClosed(Screen gui) {
        if (gui instanceof GuiTextAreaScreen text) {
            if (questlogTA) {
                quest.logText = text.text;
            } else {
                quest.completeText = text.text;
            }
        }
    }

    @Override
    public void unFocused(GuiTextFieldNop textfield) {
        if (textfield.id == 1) {
            quest.title = textfield.getValue();
        }
    }
}
