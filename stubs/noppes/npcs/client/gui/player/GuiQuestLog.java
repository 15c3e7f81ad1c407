// Stand-in for the NPC mod's GuiQuestLog: only what this project uses.
package noppes.npcs.client.gui.player;

import java.util.ArrayList;
import java.util.HashMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.api.handler.data.IQuestObjective;
import noppes.npcs.client.TextBlockClient;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.controllers.PlayerQuestController;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.shared.client.gui.components.GuiButtonNextPage;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

// The player's quest log: the active quests by title (scroll 0); the selected one's log text in
// pages of ten lines, and its objectives.
public class GuiQuestLog extends GuiNPCInterface implements ICustomScrollListener {
    public HashMap<String, Quest> activeQuests = new HashMap<>();
    public Quest selectedQuest;
    private int maxPages = 1;
    private int page;
    private Player player;
    private TextBlockClient questlogText;

    public GuiQuestLog(Player player) {
        this.player = player;
        this.imageWidth = 280;
        this.imageHeight = 180;
        this.closeOnEsc = true;
        setBackground("standardbg.png");
    }

    @Override
    public void init() {
        super.init();
        for (Quest quest : PlayerQuestController.getActiveQuests(player)) {
            activeQuests.put(quest.title, quest);
        }
        GuiCustomScrollNop scroll = new GuiCustomScrollNop(this, 0);
        scroll.setSize(134, 174);
        scroll.guiLeft = guiLeft + 4;
        scroll.guiTop = guiTop + 4;
        scroll.setList(new ArrayList<>(activeQuests.keySet()));
        if (selectedQuest != null) {
            scroll.setSelected(selectedQuest.title);
        }
        addScroll(scroll);
        if (selectedQuest != null) {
            addButton(new GuiButtonNextPage(this, 1, guiLeft + 250, guiTop + 110, true));
            addButton(new GuiButtonNextPage(this, 2, guiLeft + 142, guiTop + 110, false));
            getButton(1).visible = page < maxPages - 1;
            getButton(2).visible = page > 0;
        }
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 1 && page < maxPages - 1) {
            page++;
        } else if (button.id == 2 && page > 0) {
            page--;
        }
        init();
    }

    @Override
    public void scrollClicked(double mouseX, double mouseY, int button, GuiCustomScrollNop scroll) {
        selectedQuest = activeQuests.get(scroll.getSelected());
        if (selectedQuest == null) {
            return;
        }
        questlogText = new TextBlockClient(selectedQuest.logText, 122, true, player);
        maxPages = Math.max(1, (questlogText.lines.size() + 9) / 10);
        page = 0;
        init();
    }

    @Override
    public void scrollDoubleClicked(String selection, GuiCustomScrollNop scroll) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);
        if (selectedQuest == null || questlogText == null) {
            return;
        }
        int y = guiTop + 16;
        for (int i = page * 10; i < Math.min(questlogText.lines.size(), page * 10 + 10); i++) {
            graphics.drawString(font, questlogText.lines.get(i), guiLeft + 142, y, 0x404040, false);
            y += 10;
        }
        drawProgress(graphics);
    }

    private void drawProgress(GuiGraphics graphics) {
        int y = guiTop + 140;
        graphics.drawString(font, Component.translatable("quest.objectives"), guiLeft + 142, y, 0x404040, false);
        for (IQuestObjective objective : selectedQuest.questInterface.getObjectives(player)) {
            y += 10;
            graphics.drawString(font, objective.getText(), guiLeft + 142, y, 0x404040, false);
        }
    }
}
