/*
 * Checks the NPC movement page: its type is picked through a selection-row button and its
 * animation through a searchable picker. ButtonFeedback defers each click: the button shows as
 * pressed, and the action runs on a tick after 40 ms. The test therefore sleeps 50 ms and then
 * calls tick before checking each effect.
 */
package top.symebex.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import noppes.npcs.client.gui.SubGuiNpcMovement;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class GuiHelpersTest {
    // Clicks on our buttons are deferred only while one of our screens is open: leave none open.
    @AfterEach
    void closeScreen() {
        Minecraft.getInstance().setScreen(null);
    }

    @Test
    void theMovementPageSetsItsTypeFromASelectionRowAndItsAnimationFromTheSearchablePicker() throws InterruptedException {
        EntityCustomNpc npc = TestHost.npc(TestHost.startServer().overworld(), 0, 64, 0);
        SubGuiNpcMovement movement = new SubGuiNpcMovement(npc.ais);
        Minecraft.getInstance().setScreen(movement);
        // Button 0 starts hidden, and after the pick below it holds value 1.
        assertFalse(movement.getButton(0).visible);
        GuiButtonNop wandering = movement.getButton(4001);
        // The click lands one pixel inside the button's corner.
        assertTrue(wandering.mouseClicked(wandering.getX() + 1, wandering.getY() + 1, 0));
        // The button shows pressed first; the click runs once its 40 ms are over.
        assertTrue(ButtonFeedback.pressed(wandering));
        // The moving type stays 0 until the deferred click runs.
        assertEquals(0, npc.ais.getMovingType());
        Thread.sleep(50);
        ButtonFeedback.tick();
        assertFalse(ButtonFeedback.pressed(wandering));
        assertEquals(1, npc.ais.getMovingType());
        assertEquals(1, movement.getButton(0).getValue());

        GuiButtonNop animation = movement.getButton(3);
        animation.mouseClicked(animation.getX() + 1, animation.getY() + 1, 0);
        Thread.sleep(50);
        ButtonFeedback.tick();
        // The animation button opened the picker as the page's sub-screen.
        SubGuiNpcOptionSelect picker = (SubGuiNpcOptionSelect) movement.getSubGui();
        // Typing "danc" filters the options down to the single entry "movement.dancing".
        picker.getTextField(0).setValue("danc");
        GuiCustomScrollNop list = picker.getScroll(0);
        assertEquals(List.of("movement.dancing"), list.getList());
        list.setSelectedIndex(0);
        // Selecting that row and pressing the picker's button 0 sets animation type 5 and closes
        // the picker.
        picker.scrollClicked(0, 0, 0, list);
        picker.buttonEvent(picker.getButton(0));
        assertEquals(5, npc.ais.animationType);
        assertFalse(movement.hasSubGui());
    }
}
