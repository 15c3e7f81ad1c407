/*
 * Draws the trader menu background sized to the current grid: a bordered panel that grows with
 * every row and column past the base 6x3, plus a slot frame under each player-inventory slot
 * placed by TraderGrid.layout.
 */
package bin.cnpcplus.trader.client;

import bin.cnpcplus.trader.TraderGrid;
import bin.cnpcplus.trader.TraderPager;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

import noppes.npcs.roles.RoleTrader;

public final class TraderGridBackground {
    private static final ResourceLocation PANEL = ResourceLocation.fromNamespaceAndPath("customnpcs", "textures/gui/menubg.png");
    private static final ResourceLocation SLOT = ResourceLocation.fromNamespaceAndPath("customnpcs", "textures/gui/slot.png");

    private TraderGridBackground() {
    }

    public static void draw(GuiGraphics graphics, AbstractContainerMenu menu, int x, int y, boolean setup) {
        RoleTrader role = TraderGrid.role(menu);
        int rows = TraderPager.getRows(role), columns = TraderPager.getColumns(role);
        // Each extra column or row adds the same spacing layout uses between cells: 94 and 22 in
        // setup, 72 and 21 when trading.
        int width = (setup ? 420 : 223) + (columns - TraderGrid.BASE_COLUMNS) * (setup ? 94 : 72);
        int height = (setup ? 236 : 224) + (rows - TraderGrid.BASE_ROWS) * (setup ? 22 : 21);
        // Stretch the panel to the grid size while keeping its 8px border.
        graphics.blitWithBorder(PANEL, x, y, 0, 0, width, height, 256, 220, 8);
        // Trade slots come first in the menu (three per cell in setup, one otherwise), so framing
        // starts after them. Each 18px frame sits 1px up and left of its slot, and setup frames
        // sit 10px higher.
        int first = rows * columns * (setup ? 3 : 1);
        for (int i = first; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            graphics.blit(SLOT, x + slot.x - 1, y + slot.y - 1 - (setup ? 10 : 0), 0, 0, 18, 18);
        }
    }
}
