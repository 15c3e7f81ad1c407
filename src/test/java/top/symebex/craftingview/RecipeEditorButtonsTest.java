/*
 * Presses main-menu buttons and checks the container each one opens for the operator: 103 opens
 * the anvil recipe editor, 102 the smithing one, and 105 to 107 a StationMenu.
 */
package top.symebex.craftingview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import net.minecraft.server.level.ServerPlayer;

import noppes.npcs.client.gui.mainmenu.GuiNPCGlobalMainMenu;

import org.junit.jupiter.api.Test;

import top.symebex.anvil.ContainerAnvilRecipes;
import top.symebex.smithing.ContainerSmithingRecipes;
import top.symebex.station.StationMenu;

class RecipeEditorButtonsTest {
    @Test
    void mainMenuButtonsOpenTheAnvilSmithingAndStationEditors() {
        ServerPlayer op = RecipePayloads.operator();
        GuiNPCGlobalMainMenu menu = new GuiNPCGlobalMainMenu(null);
        menu.init();
        menu.getButton(103).onPress();
        assertInstanceOf(ContainerAnvilRecipes.class, op.containerMenu);
        menu.getButton(102).onPress();
        assertInstanceOf(ContainerSmithingRecipes.class, op.containerMenu);
        for (int kind = 0; kind < 3; kind++) {
            // The station kind is the button id less 105, so button 106 opens kind 1.
            menu.getButton(105 + kind).onPress();
            assertEquals(kind, assertInstanceOf(StationMenu.class, op.containerMenu).kind);
        }
    }
}
