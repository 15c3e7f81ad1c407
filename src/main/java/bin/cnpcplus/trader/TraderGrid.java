/*
 * Maps each cell of a trader's visible grid onto indices in its sold and currency inventories, and
 * rebuilds a trader menu's slot list to match the current grid size. A row and column become a
 * sold index, which in turn yields two currency indices. The rebuild walks every cell of the rows
 * × columns grid read from TraderPager, adding the trade slots first and the player's inventory
 * after them. The same mapping lets edgeEmpty test whether the last row or column holds anything.
 */
package bin.cnpcplus.trader;

import top.symebex.mixin.AbstractContainerMenuInvoker;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.containers.ContainerNPCTrader;
import noppes.npcs.containers.ContainerNPCTraderSetup;
import noppes.npcs.roles.RoleTrader;

public final class TraderGrid {
    public static final int BASE_ROWS = 6;
    public static final int BASE_COLUMNS = 3;
    public static final int MAX_ROWS = 10;
    public static final int MAX_COLUMNS = 5;
    /**
     * At MAX_ROWS × MAX_COLUMNS the last cell (9,4) maps to trade 94, and its currencies map to
     * 188 and 189, so every index produced stays below these sizes.
     */
    public static final int SOLD_SIZE = 98;
    public static final int CURRENCY_SIZE = 196;

    private TraderGrid() {
    }

    // The base 6x3 grid keeps its original slot indices; larger grids place extra trades after them.
    public static int trade(int row, int column) {
        // Base cells pack densely, e.g. (2,1) → 7. Any other cell uses a row stride of 8, enough
        // for MAX_COLUMNS, e.g. (0,3) → 21 and (6,0) → 66. Rows never overlap, and 18 to 20 are
        // never produced because row 0, columns 0 to 2, stays in the base area.
        return row < BASE_ROWS && column < BASE_COLUMNS
                ? row * BASE_COLUMNS + column
                : 18 + row * 8 + column;
    }

    public static int trade(RoleTrader role, int visibleSlot) {
        // Visible slots count row by row across the current column count, so with 4 columns slot 5
        // is row 1, column 1, which maps to trade 4.
        int columns = TraderPager.getColumns(role);
        return trade(visibleSlot / columns, visibleSlot % columns);
    }

    public static int firstCurrency(int trade) {
        // Base trades keep currency slot t. Trades from 18 up get an interleaved pair starting at
        // 36, e.g. trade 21 → 42.
        return trade < 18 ? trade : 36 + (trade - 18) * 2;
    }

    /**
     * A base second currency sits 18 above its first (trade 5 → 23). Extended trades take the odd
     * slot right after their first, e.g. trade 21 → 43.
     */
    public static int secondCurrency(int trade) {
        return trade < 18 ? trade + 18 : 37 + (trade - 18) * 2;
    }

    public static int count(RoleTrader role) {
        return TraderPager.getRows(role) * TraderPager.getColumns(role);
    }

    public static RoleTrader role(AbstractContainerMenu menu) {
        if (menu instanceof ContainerNPCTraderSetup setup) return setup.role;
        return menu instanceof ContainerNPCTrader trader ? trader.role : null;
    }

    /**
     * With row true it scans the bottom row across all columns, otherwise the rightmost column
     * across all rows. It returns false at the first cell holding a sold item or either currency.
     */
    public static boolean edgeEmpty(RoleTrader role, boolean row) {
        int rows = TraderPager.getRows(role), columns = TraderPager.getColumns(role);
        for (int i = 0; i < (row ? columns : rows); i++) {
            int trade = row ? trade(rows - 1, i) : trade(i, columns - 1);
            if (!role.inventorySold.getItem(trade).isEmpty() ||
                !role.inventoryCurrency.getItem(firstCurrency(trade)).isEmpty() ||
                !role.inventoryCurrency.getItem(secondCurrency(trade)).isEmpty()) return false;
        }
        return true;
    }

    public static void layout(AbstractContainerMenu menu, Inventory inventory) {
        RoleTrader role = role(menu);
        if (role == null) return;
        TraderPager.ensure(role);
        boolean setup = menu instanceof ContainerNPCTraderSetup;
        int rows = TraderPager.getRows(role), columns = TraderPager.getColumns(role);
        // The slot list and the two lists the menu keeps in step with it are all emptied, because
        // adding a slot appends to each and takes its index from the slot list's size. Leftovers
        // would misalign indices.
        menu.slots.clear();
        AbstractContainerMenuInvoker invoker = (AbstractContainerMenuInvoker) menu;
        invoker.symebex$getLastSlots().clear();
        invoker.symebex$getRemoteSlots().clear();
        for (int row = 0; row < rows; row++) for (int column = 0; column < columns; column++) {
            int trade = trade(row, column);
            // Setup adds three slots per cell in fixed order (second currency, first currency,
            // sold), and TraderGridBackground counts on three per cell to skip them.
            if (setup) {
                int x = 7 + column * 94, y = 15 + row * 22;
                invoker.symebex$addSlot(new Slot(role.inventoryCurrency, secondCurrency(trade), x, y));
                invoker.symebex$addSlot(new Slot(role.inventoryCurrency, firstCurrency(trade), x + 18, y));
                invoker.symebex$addSlot(new Slot(role.inventorySold, trade, x + 43, y));
            } else {
                // The trading view shows only the sold item, and both overrides keep the stack
                // from being moved through the slot.
                invoker.symebex$addSlot(new Slot(role.inventorySold, trade, 53 + column * 72, 7 + row * 21) {
                    @Override public boolean mayPlace(ItemStack stack) { return false; }
                    @Override public boolean mayPickup(Player player) { return false; }
                });
            }
        }
        // In the trading view the player inventory shifts right by 36, half of each extra 72px
        // column. Both views move it down one cell height per row beyond BASE_ROWS.
        int x = setup ? 48 : 32 + (columns - BASE_COLUMNS) * 36;
        int y = (setup ? 147 : 140) + (rows - BASE_ROWS) * (setup ? 22 : 21);
        // Main inventory indices 9–35 go in three rows, then the hotbar 0–8 sits 58px below the
        // top row.
        for (int row = 0; row < 3; row++) for (int column = 0; column < 9; column++)
            invoker.symebex$addSlot(new Slot(inventory, column + row * 9 + 9, x + column * 18, y + row * 18));
        for (int column = 0; column < 9; column++) invoker.symebex$addSlot(new Slot(inventory, column, x + column * 18, y + 58));
    }
}
