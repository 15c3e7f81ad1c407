package bin.cnpcplus.trader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

import noppes.npcs.NpcMiscInventory;
import noppes.npcs.roles.RoleTrader;

import top.symebex.trader.MerchantExternalStore;

/**
 * Page state of each trader role: the grid size, the pages with their titles and the page shown.
 * The shown page lives in the role's own inventories; the others are kept as {Currency, Sold} NBT,
 * the page form MerchantExternalStore writes to its files.
 */
public final class TraderPager {
    public static final String PAGE_KEY = "SymeBexTraderPage";
    public static final String ROWS_KEY = "SymeBexTraderRows";
    public static final String COLUMNS_KEY = "SymeBexTraderColumns";
    // Weak keys let the state vanish with its role.
    private static final Map<RoleTrader, Pages> PAGES = Collections.synchronizedMap(new WeakHashMap<>());

    private static final class Pages {
        int rows = TraderGrid.BASE_ROWS, columns = TraderGrid.BASE_COLUMNS, page;
        final List<CompoundTag> data = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
    }

    private TraderPager() {
    }

    // A role seen for the first time has one page: what its inventories hold.
    private static Pages pages(RoleTrader role) {
        return PAGES.computeIfAbsent(role, r -> {
            Pages pages = new Pages();
            pages.data.add(capture(r));
            pages.titles.add("");
            return pages;
        });
    }

    public static int getRows(RoleTrader role) { return pages(role).rows; }
    public static int getColumns(RoleTrader role) { return pages(role).columns; }
    public static int getPage(RoleTrader role) { return pages(role).page; }
    public static int getPageCount(RoleTrader role) { return pages(role).data.size(); }

    /** Widens the role's inventories to the 10x5 grid, keeping their items. */
    public static void ensure(RoleTrader role) {
        pages(role);
        role.inventorySold = widen(role.inventorySold, TraderGrid.SOLD_SIZE);
        role.inventoryCurrency = widen(role.inventoryCurrency, TraderGrid.CURRENCY_SIZE);
    }

    public static void addPage(RoleTrader role) {
        Pages pages = pages(role);
        pages.data.add(page(new CompoundTag(), new CompoundTag()));
        pages.titles.add("");
    }

    // The only page is never removed, so a trader always has one.
    public static void removePage(RoleTrader role, int page) {
        Pages pages = pages(role);
        if (pages.data.size() < 2 || page < 0 || page >= pages.data.size()) return;
        pages.data.set(pages.page, capture(role));
        pages.data.remove(page);
        pages.titles.remove(page);
        // The page that moves into the removed one's place is shown, or the new last page.
        pages.page = page < pages.page ? pages.page - 1 : Math.min(pages.page, pages.data.size() - 1);
        show(role, pages);
    }

    public static void switchPage(RoleTrader role, int page) {
        Pages pages = pages(role);
        if (page < 0 || page >= pages.data.size()) return;
        pages.data.set(pages.page, capture(role));
        pages.page = page;
        show(role, pages);
    }

    public static void resize(RoleTrader role, boolean rows, int delta) {
        Pages pages = pages(role);
        // A row or column is taken away only while the shown page holds nothing in it.
        if (delta < 0 && !TraderGrid.edgeEmpty(role, rows)) return;
        if (rows) pages.rows = Mth.clamp(pages.rows + delta, 1, TraderGrid.MAX_ROWS);
        else pages.columns = Mth.clamp(pages.columns + delta, 1, TraderGrid.MAX_COLUMNS);
    }

    public static String getPageTitle(RoleTrader role, int page) {
        Pages pages = pages(role);
        return page >= 0 && page < pages.titles.size() ? pages.titles.get(page) : "";
    }

    public static void setPageTitle(RoleTrader role, int page, String title) {
        Pages pages = pages(role);
        if (page >= 0 && page < pages.titles.size()) pages.titles.set(page, title);
    }

    /** Takes the pages ({Currency, Sold}) and titles kept outside the NPC and shows the current page. */
    public static void initializeExternal(RoleTrader role, List<CompoundTag> data, List<String> titles) {
        ensure(role);
        Pages pages = pages(role);
        pages.data.clear();
        data.forEach(page -> pages.data.add(page.copy()));
        pages.titles.clear();
        pages.titles.addAll(titles.subList(0, Math.min(titles.size(), data.size())));
        while (pages.titles.size() < data.size()) pages.titles.add("");
        pages.page = Mth.clamp(pages.page, 0, data.size() - 1);
        show(role, pages);
    }

    /**
     * The pages in the role NBT form: TraderPages (Tc/Ts, every page, FullPages set), PageTitles,
     * and the grid size and current page.
     */
    public static CompoundTag toNBT(RoleTrader role) {
        Pages pages = pages(role);
        pages.data.set(pages.page, capture(role));
        CompoundTag compound = new CompoundTag();
        MerchantExternalStore.putPageList(compound, pages.data, pages.titles);
        compound.putInt(PAGE_KEY, pages.page);
        compound.putInt(ROWS_KEY, pages.rows);
        compound.putInt(COLUMNS_KEY, pages.columns);
        return compound;
    }

    /** Reads what toNBT writes; without FullPages the top-level inventories are page 0, as the host writes them. */
    public static void readNBT(RoleTrader role, CompoundTag compound) {
        List<CompoundTag> data = MerchantExternalStore.extractPages(compound);
        Pages pages = pages(role);
        pages.rows = compound.contains(ROWS_KEY) ? Mth.clamp(compound.getInt(ROWS_KEY), 1, TraderGrid.MAX_ROWS) : TraderGrid.BASE_ROWS;
        pages.columns = compound.contains(COLUMNS_KEY) ? Mth.clamp(compound.getInt(COLUMNS_KEY), 1, TraderGrid.MAX_COLUMNS) : TraderGrid.BASE_COLUMNS;
        pages.page = compound.getInt(PAGE_KEY);
        initializeExternal(role, data, MerchantExternalStore.readTitles(compound, data.size()));
    }

    private static CompoundTag page(CompoundTag currency, CompoundTag sold) {
        CompoundTag page = new CompoundTag();
        page.put("Currency", currency.copy());
        page.put("Sold", sold.copy());
        return page;
    }

    private static CompoundTag capture(RoleTrader role) {
        return page(role.inventoryCurrency.getToNBT(role.npc.registryAccess()), role.inventorySold.getToNBT(role.npc.registryAccess()));
    }

    private static void show(RoleTrader role, Pages pages) {
        CompoundTag page = pages.data.get(pages.page);
        role.inventoryCurrency.setFromNBT(role.npc.registryAccess(), page.getCompound("Currency"));
        role.inventorySold.setFromNBT(role.npc.registryAccess(), page.getCompound("Sold"));
    }

    private static NpcMiscInventory widen(NpcMiscInventory inventory, int size) {
        if (inventory.getContainerSize() >= size) return inventory;
        NpcMiscInventory wide = new NpcMiscInventory(size);
        for (int i = 0; i < inventory.getContainerSize(); i++) wide.setItem(i, inventory.getItem(i));
        return wide;
    }
}
