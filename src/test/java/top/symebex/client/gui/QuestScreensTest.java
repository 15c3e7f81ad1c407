/*
 * Checks quest screens. The quest log shows a quest's objectives three at a time, and the mouse
 * wheel scrolls them. The quest editor's settings screen writes the craft, explore and area-kill
 * fields into the quest's questInterface. The settings helper walks the editor the way a user
 * would: the type button, then the picker's button for the type, then the settings button.
 * Teardown resets the shared client and the anvil catalogue so the next test starts empty.
 */
package top.symebex.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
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
import noppes.npcs.client.gui.global.GuiQuestEdit;
import noppes.npcs.client.gui.player.GuiQuestLog;
import noppes.npcs.controllers.PlayerQuestController;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.shared.client.gui.components.GuiSliderNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import top.symebex.anvil.AnvilRecipeData;
import top.symebex.anvil.client.AnvilClientData;
import top.symebex.quest.QuestAreaKill;
import top.symebex.quest.QuestCraft;
import top.symebex.quest.QuestExplore;
import top.symebex.testhost.TestHost;

class QuestScreensTest {
    // The client is shared by every test: leave it without screen, level or player.
    @AfterEach
    void tearDown() {
        TestHost.closeClient();
        AnvilClientData.set(List.of());
    }

    // The quest editor with the given type picked through the type button, then its settings opened.
    private static SubGuiQuestSettings settings(Quest quest, int type) {
        GuiQuestEdit edit = new GuiQuestEdit(null, quest);
        Minecraft.getInstance().setScreen(edit);
        // Button 106 opens the type picker, and picking a type closes it, as asserted. Button 7
        // then opens the settings sub-screen for that type.
        edit.buttonEvent(edit.getButton(106));
        SubGuiQuestPicker picker = assertInstanceOf(SubGuiQuestPicker.class, edit.getSubGui());
        picker.buttonEvent(picker.getButton(type));
        assertFalse(edit.hasSubGui());
        edit.buttonEvent(edit.getButton(7));
        return assertInstanceOf(SubGuiQuestSettings.class, edit.getSubGui());
    }

    private static void type(SubGuiQuestSettings screen, int field, String value) {
        GuiTextFieldNop text = screen.getTextField(field);
        text.setValue(value);
        // The value is set and then the field is unfocused, as a user leaving the field would do.
        text.unFocused();
    }

    // Keeps the text the screen draws.
    private static final class Recorder extends GuiGraphics {
        final List<String> lines = new ArrayList<>();

        Recorder() {
            // The client's buffer source lets super.drawString still draw after the text is
            // recorded.
            super(Minecraft.getInstance(), Minecraft.getInstance().renderBuffers().bufferSource());
        }

        @Override
        public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
            // The plain string is kept before drawing, so the tests can filter the objective rows
            // by their "- " prefix.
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
        // Type 6 gives a QuestCraft, as the cast below needs.
        quest.setType(6);
        QuestCraft craft = (QuestCraft) quest.questInterface;
        // Four slots give four objectives, one more than the log shows at once, so there is a row
        // to scroll to.
        for (int slot = 0; slot < 4; slot++) {
            craft.setRecipe(slot, "anvil", "r" + slot, "", new ItemStack(Items.IRON_INGOT));
        }
        PlayerQuestController.addActiveQuest(quest, player);
        GuiQuestLog log = new GuiQuestLog(player);
        Minecraft.getInstance().setScreen(log);
        log.selectedQuest = quest;
        // init runs again after the quest is selected so that the objective list is built for it.
        log.init(Minecraft.getInstance(), log.width, log.height);

        Recorder first = new Recorder();
        log.render(first, 0, 0, 0);
        assertEquals(3, first.lines.stream().filter(line -> line.startsWith("- ")).count());
        // The wheel over the list moves it down one row.
        QuestObjectiveList list = ((QuestObjectiveScrollAccess) log).symebex$getObjectiveList();
        // A delta of -1 over the list moves it down one row and reports the event as handled. The
        // visible rows become objectives 1 to 3, and the last one shown is index 3.
        assertTrue(log.mouseScrolled(list.getX() + 5, list.getY() + 5, 0, -1));
        Recorder second = new Recorder();
        log.render(second, 0, 0, 0);
        List<String> objectives = second.lines.stream().filter(line -> line.startsWith("- ")).toList();
        assertEquals(3, objectives.size());
        assertEquals("- " + craft.getObjectives(player)[3].getMCText().getString(), objectives.get(2));
    }

    @Test
    void craftSettingsPickTheSlotRecipeFromTheCatalogue() {
        AnvilRecipeData recipe = new AnvilRecipeData();
        recipe.id = 5;
        recipe.name = "Sword";
        recipe.result = new ItemStack(Items.IRON_SWORD);
        // The client catalogue holds one recipe, id 5 named Sword, for the settings screen to
        // pick.
        AnvilClientData.set(List.of(recipe));
        Quest quest = new Quest(null);
        SubGuiQuestSettings screen = settings(quest, 6);
        QuestCraft craft = assertInstanceOf(QuestCraft.class, quest.questInterface);
        assertEquals(6, quest.type);

        // This button sequence and the count of 3 end with slot 4 holding the anvil recipe with id
        // 5. In each test button 21 is pressed last, before the quest is checked.
        screen.buttonEvent(screen.getButton(202));
        screen.buttonEvent(screen.getButton(34));
        screen.buttonEvent(screen.getButton(300));
        type(screen, 0, "3");
        screen.buttonEvent(screen.getButton(21));
        assertEquals("anvil", craft.stations[4]);
        assertEquals("5", craft.recipeIds[4]);
        // recipeName resolves "Sword" from the catalogue through the stored id "5".
        assertEquals("Sword", craft.recipeName(4));
        assertEquals(3, craft.required[4]);
        assertTrue(craft.configured(4));
    }

    @Test
    void exploreAndAreaKillSettingsEditTheirFields() {
        Quest explore = new Quest(null);
        // Type 7 gives a QuestExplore.
        SubGuiQuestSettings screen = settings(explore, 7);
        type(screen, 0, "20");
        // The x values are entered as 20 and then -4, and are stored as x1 -4 and x2 20, lowest
        // first.
        type(screen, 3, "-4");
        // After 300 is typed here, the assertions expect a view distance of 128.
        type(screen, 7, "300");
        type(screen, 8, "Map the ruins");
        GuiSliderNop percent = screen.getSlider(6);
        // Pressing and dragging on the slider's last pixel gives a required percent of 80, as
        // asserted below.
        percent.mouseClicked(percent.getX() + percent.getWidth() - 1, percent.getY() + 1, 0);
        percent.mouseDragged(percent.getX() + percent.getWidth() - 1, percent.getY() + 1, 0, 0, 0);
        screen.buttonEvent(screen.getButton(22));
        screen.buttonEvent(screen.getButton(21));
        QuestExplore region = assertInstanceOf(QuestExplore.class, explore.questInterface);
        assertEquals(-4, region.x1);
        assertEquals(20, region.x2);
        assertEquals(128, region.viewDistance);
        assertEquals(80, region.requiredPercent);
        assertEquals("Map the ruins", region.getProgressText());
        assertTrue(region.horizontalCoverage);

        Quest hunt = new Quest(null);
        // Type 4 gives a QuestAreaKill. Its y values are entered as 70 then 10 and stored lowest
        // first, as 10 and 70.
        screen = settings(hunt, 4);
        type(screen, 11, "70");
        type(screen, 14, "10");
        type(screen, 0, "Bandit");
        type(screen, 3, "4");
        screen.buttonEvent(screen.getButton(21));
        QuestAreaKill area = assertInstanceOf(QuestAreaKill.class, hunt.questInterface);
        assertEquals(10, area.y1);
        assertEquals(70, area.y2);
        // The targets are copied so the comparison with Map.of does not depend on the map class
        // they are stored in.
        assertEquals(java.util.Map.of("Bandit", 4), java.util.Map.copyOf(area.targets));
    }
}
