/*
 * Client side of trader page changes. It sends a page request carrying the screen's title and
 * ignore flags and remembers which screen awaits a reply. When the server's sync arrives, it
 * reloads the role, rebuilds the slots and reinitialises the open screen. waitingScreen is static
 * state set by send and cleared only when a sync is applied.
 */
package bin.cnpcplus.trader.client;

import bin.cnpcplus.trader.TraderGrid;
import bin.cnpcplus.trader.TraderPager;
import bin.cnpcplus.trader.network.PacketTraderPage;
import bin.cnpcplus.trader.network.PacketTraderPageSync;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.client.gui.roles.GuiNpcTraderSetup;
import noppes.npcs.containers.ContainerNPCTrader;
import noppes.npcs.containers.ContainerNPCTraderSetup;
import noppes.npcs.roles.RoleTrader;
import noppes.npcs.shared.client.gui.components.GuiBasicContainer;

public final class TraderPageSyncClient {
    /**
     * Holds the screen that sent a non-save request and has not yet seen a sync; waiting compares
     * by identity.
     */
    private static Object waitingScreen;

    private TraderPageSyncClient() {
    }

    public static boolean waiting(Object screen) {
        return waitingScreen == screen;
    }

    public static void send(GuiBasicContainer<?> screen, int action, int target) {
        AbstractContainerMenu menu = screen.getMenu();
        RoleTrader role = TraderGrid.role(menu);
        // Only the setup screen has title field 11. Other screens send an empty title, which the
        // server uses only in setup menus.
        String title = screen instanceof GuiNpcTraderSetup && screen.getTextField(11) != null
                ? screen.getTextField(11).getValue() : "";
        // Bit 1 carries ignoreDamage and bit 2 carries ignoreNBT, decoded the same way in
        // PacketTraderPage.handle.
        int flags = (role.ignoreDamage ? 1 : 0) | (role.ignoreNBT ? 2 : 0);
        // The server sends no sync for SAVE, so waiting on it would never end.
        if (action != PacketTraderPage.SAVE) waitingScreen = screen;
        // The current page goes as sourcePage, and the server drops the request if its own page
        // differs.
        PacketDistributor.sendToServer(new PacketTraderPage(menu.containerId, TraderPager.getPage(role),
                action, target, title, flags));
    }

    public static void apply(Player player, PacketTraderPageSync msg) {
        // A reply for a menu that has since closed or been replaced is dropped.
        if (player == null || player.containerMenu.containerId != msg.containerId()) return;
        RoleTrader role = roleOf(player.containerMenu);
        if (role == null) return;
        role.readNBT(msg.data());
        // Slots are rebuilt after the reload so their count and positions follow the new size,
        // then init re-creates the screen's widgets against them.
        TraderGrid.layout(player.containerMenu, player.getInventory());
        waitingScreen = null;
        if (Minecraft.getInstance().screen instanceof GuiBasicContainer<?> gui && gui.getMenu() == player.containerMenu)
            gui.init();
    }

    private static RoleTrader roleOf(Object menu) {
        if (menu instanceof ContainerNPCTrader c) return c.role;
        return menu instanceof ContainerNPCTraderSetup s ? s.role : null;
    }
}
