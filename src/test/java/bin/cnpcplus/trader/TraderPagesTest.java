/*
 * Drives trader page editing through PacketTraderPage requests and reads the server's
 * PacketTraderPageSync answers. The first test has a permission-level-2 operator add, resize,
 * switch, title and save pages, then checks that a level-0 guest's request yields no answer and no
 * new page. The second test uses the setup screen's page buttons and text field, so each press
 * becomes a request and each answer redraws the screen. In both, the title sent with a request is
 * stored for the page being left, not the page being opened.
 */
package bin.cnpcplus.trader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import bin.cnpcplus.trader.network.PacketTraderPage;
import bin.cnpcplus.trader.network.PacketTraderPageSync;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.CustomNpcs;
import noppes.npcs.client.gui.roles.GuiNpcTraderSetup;
import noppes.npcs.containers.ContainerNPCTraderSetup;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.roles.RoleTrader;

import org.junit.jupiter.api.Test;

import top.symebex.client.gui.ButtonFeedback;
import top.symebex.testhost.TestHost;
import top.symebex.trader.MerchantExternalStore;

class TraderPagesTest {
    /**
     * Returns the data of every sync packet the test host has recorded so far, oldest first.
     */
    private static List<CompoundTag> syncs() {
        return TestHost.sent(PacketTraderPageSync.class).stream().map(PacketTraderPageSync::data).toList();
    }

    /**
     * Sets the sending player, sends the request for the page the role is currently on, and
     * returns the newest recorded sync, which may belong to an earlier request; null only if none
     * was ever sent. Callers that need to know whether this request was answered compare sync
     * counts instead.
     */
    private static CompoundTag send(ServerPlayer player, int action, int page, String title) {
        PacketDistributor.clientPlayer = player;
        RoleTrader role = TraderGrid.role(player.containerMenu);
        PacketDistributor.sendToServer(new PacketTraderPage(player.containerMenu.containerId, TraderPager.getPage(role), action, page, title, 0));
        List<CompoundTag> syncs = syncs();
        return syncs.isEmpty() ? null : syncs.getLast();
    }

    // An operator with the setup menu of a trader NPC open, whose first trade sells a diamond.
    private static ServerPlayer operatorAtTrader(MinecraftServer server) {
        PacketDistributor.reset();
        ServerPlayer op = TestHost.player(server, "Op", 2);
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 0, 64, 0);
        npc.advanced.setRole(1);
        ((RoleTrader) npc.role).inventorySold.setItem(0, new ItemStack(Items.DIAMOND));
        op.containerMenu = new ContainerNPCTraderSetup(1, op.getInventory(), npc.getId());
        return op;
    }

    @Test
    void operatorAddsSwitchesResizesTitlesAndSavesPagesAndOthersChangeNothing() {
        MinecraftServer server = TestHost.startServer();
        ServerPlayer op = operatorAtTrader(server);
        RoleTrader role = TraderGrid.role(op.containerMenu);
        // Trade slots plus the player's 36; after resizing, the count follows the new grid as rows
        // times columns times 3 plus 36.
        assertEquals(6 * 3 * 3 + 36, op.containerMenu.slots.size());

        // ADD creates a second page and opens it: page index 1, two stored pages, the diamond gone
        // from trade slot 0 on the empty page, and "Gems" stored as the title of page 0, the page
        // that was left.
        CompoundTag data = send(op, PacketTraderPage.ADD, 0, "Gems");
        assertEquals(2, data.getList("TraderPages", Tag.TAG_COMPOUND).size());
        assertEquals(1, data.getInt(TraderPager.PAGE_KEY));
        assertEquals("Gems", data.getList("PageTitles", Tag.TAG_STRING).getString(0));
        assertTrue(role.inventorySold.getItem(0).isEmpty());

        // Five row additions and three column additions leave the grid at 10 rows and 5 columns.
        for (int i = 0; i < 5; i++) data = send(op, PacketTraderPage.ROW_ADD, 0, "");
        for (int i = 0; i < 3; i++) data = send(op, PacketTraderPage.COLUMN_ADD, 0, "");
        assertEquals(10, data.getInt(TraderPager.ROWS_KEY));
        assertEquals(5, data.getInt(TraderPager.COLUMNS_KEY));
        assertEquals(10 * 5 * 3 + 36, op.containerMenu.slots.size());

        // Switching from page 1 to page 0 stores "Tools" as page 1's title and brings back page
        // 0's diamond.
        data = send(op, PacketTraderPage.SWITCH, 0, "Tools");
        assertEquals(0, data.getInt(TraderPager.PAGE_KEY));
        assertEquals("Tools", data.getList("PageTitles", Tag.TAG_STRING).getString(1));
        assertTrue(role.inventorySold.getItem(0).is(Items.DIAMOND));

        // SAVE gets no sync answer, so the count must stay the same; its effect shows as the
        // page_1.dat file in the merchant's folder named by its saved id.
        int answers = syncs().size();
        send(op, PacketTraderPage.SAVE, 0, "Gems");
        assertEquals(answers, syncs().size());
        String id = role.save(new CompoundTag()).getString(MerchantExternalStore.ID_KEY);
        assertTrue(new File(CustomNpcs.getLevelSaveDirectory(), "data/symebex/merchants/" + id + "/page_1.dat").isFile());

        // The guest opens the same trader's setup menu, but its ADD gets no answer and the page
        // count stays at 2.
        ServerPlayer guest = TestHost.player(server, "Guest", 0);
        guest.containerMenu = new ContainerNPCTraderSetup(2, guest.getInventory(), role.npc.getId());
        send(guest, PacketTraderPage.ADD, 0, "Mine");
        assertEquals(answers, syncs().size());
        assertEquals(2, TraderPager.getPageCount(role));
        assertTrue(PacketDistributor.FAILURES.isEmpty(), PacketDistributor.FAILURES::toString);
    }

    // The press runs at once instead of after its feedback delay.
    private static void press(GuiNpcTraderSetup screen, int button) {
        // Runs the button's action now, then finishes the wrapper's pending click feedback.
        screen.getButton(button).onPress();
        ButtonFeedback.finish(screen.wrapper);
    }

    @Test
    void setupScreenPageButtonAsksTheServerAndTheAnswerRedrawsItAndSavingGoesThroughTheServer() {
        ServerPlayer op = operatorAtTrader(TestHost.startServer());
        PacketDistributor.clientPlayer = op;
        RoleTrader role = TraderGrid.role(op.containerMenu);
        role.marketName = "Market";
        GuiNpcTraderSetup screen = new GuiNpcTraderSetup((ContainerNPCTraderSetup) op.containerMenu, op.getInventory(), Component.empty());
        Minecraft.getInstance().setScreen(screen);
        screen.getTextField(11).setValue("Weapons");
        press(screen, 742);
        assertEquals("", screen.getTextField(11).getValue());
        screen.getTextField(11).setValue("Armour");
        press(screen, 740);
        assertEquals("Weapons", screen.getTextField(11).getValue());
        press(screen, 741);
        assertEquals("2/2", screen.getLabel(740).getMessage().getString());
        assertEquals("Armour", screen.getTextField(11).getValue());

        // Saving sends a SAVE request as the last packet, and the role's stored titles show the
        // server applied both titles.
        screen.save();
        Minecraft.getInstance().setScreen(null);
        Object last = PacketDistributor.SENT.getLast().payload();
        assertEquals(PacketTraderPage.SAVE, assertInstanceOf(PacketTraderPage.class, last).action());
        assertEquals("Weapons", TraderPager.getPageTitle(role, 0));
        assertEquals("Armour", TraderPager.getPageTitle(role, 1));
    }
}
