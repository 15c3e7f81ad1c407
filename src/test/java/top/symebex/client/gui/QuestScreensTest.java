package top.symebex.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import noppes.npcs.client.gui.player.GuiQuestLog;
import noppes.npcs.controllers.PlayerQuestController;
import noppes.npcs.controllers.data.Quest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import top.symebex.quest.QuestCraft;
import top.symebex.testhost.TestHost;

class QuestScreensTest {
    // The client is shared by every test: leave it without screen, level or player.
    @AfterEach
    void tearDown() {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        mc.level = null;
        mc.player = null;
    }

    // Keeps the text the screen draws.
    private static final class Recorder extends GuiGraphics {
        final List<String> lines = new ArrayList<>();

        Recorder() {
            super(Minecraft.getInstance(), Minecraft.getInstance().renderBuffers().bufferSource());
        }

        @Override
        public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
            lines.add(text.getString());
            return super.drawString(font, text, x, y, color, dropShadow);
        }
    }

    @Test
    void questLogListsTheObjectivesThreeAtATimeAndScrolls() {
        ServerPlayer player = TestHost.player(TestHost.startServer(), "Reader", 0);
        Quest quest = new Quest(null);
        quest.id = 62;
        quest.title = "Forge";
        quest.setType(6);
        QuestCraft craft = (QuestCraft) quest.questInterface;
        for (int slot = 0; slot < 4; slot++) {
            craft.setRecipe(slot, "anvil", "r" + slot, "", new ItemStack(Items.IRON_INGOT));
        }
        PlayerQuestController.addActiveQuest(quest, player);
        GuiQuestLog log = new GuiQuestLog(player);
        Minecraft.getInstance().setScreen(log);
        log.selectedQuest = quest;
        log.init(Minecraft.getInstance(), log.width, log.height);

        Recorder first = new Recorder();
        log.render(first, 0, 0, 0);
        assertEquals(3, first.lines.stream().filter(line -> line.startsWith("- ")).count());
        // The wheel over the list moves it down one row.
        QuestObjectiveList list = ((QuestObjectiveScrollAccess) log).symebex$getObjectiveList();
        assertTrue(log.mouseScrolled(list.getX() + 5, list.getY() + 5, 0, -1));
        Recorder second = new Recorder();
        log.render(second, 0, 0, 0);
        List<String> objectives = second.lines.stream().filter(line -> line.startsWith("- ")).toList();
        assertEquals(3, objectives.size());
        assertEquals("- " + craft.getObjectives(player)[3].getMCText().getString(), objectives.get(2));
    }
}
