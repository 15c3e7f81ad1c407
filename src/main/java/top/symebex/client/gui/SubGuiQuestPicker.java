/*
 * A two-mode choice panel that picks either a quest's type or its repeat setting. Each choice is a
 * button whose id is its index in TYPES or REPEATS. Clicking writes that index into the quest,
 * relabels the matching button on the parent screen (106 for type, 108 for repeat) and closes the
 * panel.
 */
package top.symebex.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.constants.EnumQuestRepeat;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;

import top.symebex.quest.QuestAreaKill;
import top.symebex.quest.QuestCraft;
import top.symebex.quest.QuestExplore;

public final class SubGuiQuestPicker extends GuiQuestPanel {
    /**
     * The array index is the type id passed to quest.setType; ids 4, 6 and 7 also get a custom
     * quest interface in buttonEvent.
     */
    private static final String[] TYPES = {"quest.item", "quest.dialog", "quest.kill", "quest.location",
            "quest.areakill", "quest.manual", "symebex.quest.craft", "symebex.quest.explore"};
    /**
     * The array index selects from EnumQuestRepeat.values(), so the order must match that enum.
     */
    private static final String[] REPEATS = {"gui.no", "gui.yes", "quest.mcdaily", "quest.mcweekly",
            "quest.rldaily", "quest.rlweekly"};
    private final GuiNPCInterface parent;
    private final Quest quest;
    private final boolean repeat;

    public SubGuiQuestPicker(GuiNPCInterface parent, Quest quest, boolean repeat) {
        this.parent = parent;
        this.quest = quest;
        this.repeat = repeat;
        imageWidth = 320;
        // Rows are 23 px apart from y 30: six repeat rows end near 168 and eight type rows near
        // 214, leaving room at the bottom.
        imageHeight = repeat ? 208 : 240;
    }

    @Override
    public void init() {
        super.init();
        String[] choices = repeat ? REPEATS : TYPES;
        for (int i = 0; i < choices.length; ++i) {
            int y = guiTop + 30 + i * 23;
            GuiButtonNop choice = new GuiButtonNop(this, i, guiLeft + 12, y, imageWidth - 24, 20, choices[i]);
            if (!repeat) {
                // Only type choices get a help tooltip, keyed by index, for example
                // symebex.quest.type.6.help.
                choice.setTooltip(Tooltip.create(Component.translatable("symebex.quest.type." + i + ".help")));
            }
            addButton(choice);
        }
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (repeat) {
            // The bound check ignores any button id outside the enum.
            if (button.id >= 0 && button.id < EnumQuestRepeat.values().length) {
                quest.repeat = EnumQuestRepeat.values()[button.id];
                GuiButtonNop display = parent.getButton(108);
                if (display != null) {
                    display.setDisplayText(REPEATS[button.id]);
                }
            }
        } else if (button.id >= 0 && button.id < TYPES.length) {
            // setType runs first, then ids 4, 6 and 7 replace its interface with a custom one;
            // other ids keep whatever setType set.
            quest.setType(button.id);
            if (button.id == 4) {
                quest.questInterface = new QuestAreaKill();
            } else if (button.id == 6) {
                quest.questInterface = new QuestCraft();
            } else if (button.id == 7) {
                quest.questInterface = new QuestExplore();
            }
            // Links the chosen interface to the quest id, whichever type was picked.
            quest.questInterface.questId = quest.id;
            GuiButtonNop display = parent.getButton(106);
            if (display != null) {
                display.setDisplayText(TYPES[button.id]);
            }
        }
        // Any button closes the panel, including ids that were ignored above.
        close();
    }

    @Override
    protected void renderPanel(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderPanel(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font,
                I18n.get(repeat ? "symebex.quest.repeat.title" : "symebex.quest.type.title"),
                guiLeft + imageWidth / 2, guiTop + 10, 0x202020);
        graphics.drawCenteredString(font,
                I18n.get(repeat ? "symebex.quest.repeat.help" : "symebex.quest.type.help"),
                guiLeft + imageWidth / 2, guiTop + 20, 0x686868);
    }
}
