/*
 * Drives the transporter features through a server and a client in one process: packets the client
 * sends reach the server's handlers, and the replies fill the client cache. Each test starts from
 * a new controller holding two categories and five locations, plus an NPC whose transporter is
 * bound to Harbour. The tests cover the destination screen's data and images, paid travel and its
 * refusals, the operator's visual editor, and cleanup when the NPC is deleted.
 */
package top.symebex.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import noppes.npcs.NoppesUtilServer;
import noppes.npcs.client.gui.player.GuiTransportSelection;
import noppes.npcs.client.gui.roles.GuiNpcTransporter;
import noppes.npcs.controllers.TransportController;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.TransportCategory;
import noppes.npcs.controllers.data.TransportLocation;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.roles.RoleTransporter;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import top.symebex.testhost.TestHost;
import top.symebex.transport.client.GuiTransporterVisualEditor;
import top.symebex.transport.client.ITransportPanelUI;
import top.symebex.transport.client.TransportClientCache;
import top.symebex.transport.client.TransportDropHandler;
import top.symebex.transport.network.PacketTransportImageRequest;
import top.symebex.transport.network.PacketTransportImageResponse;
import top.symebex.transport.network.PacketTransportMetaRequest;
import top.symebex.transport.network.PacketTransportTravel;

// A transporter NPC at Harbour; Market is known to all, the bazaar (集市) unlocked by the player, Vault
// locked, Elsewhere unlocked but in another category.
class TransportTest {
    private MinecraftServer server;
    private ServerPlayer player;
    private EntityCustomNpc npc;
    private TransportCategory category;
    private TransportLocation harbour, market, bazaar, vault, elsewhere;

    @BeforeEach
    void setUp() {
        // Packets sent, handler failures and the client cache outlive a single test, so they are
        // emptied before each one.
        PacketDistributor.reset();
        TransportClientCache.clear();
        server = TestHost.startServer();
        // Each test builds its categories on a new controller; category 2 exists only to hold
        // Elsewhere.
        TransportController controller = new TransportController();
        category = new TransportCategory();
        category.id = 1;
        controller.categories.put(1, category);
        TransportCategory other = new TransportCategory();
        other.id = 2;
        controller.categories.put(2, other);
        // The ids fix the positions, because location puts each one at x = 10 × id; Market (12)
        // therefore sits at 120, 70, 0, where paid travel lands.
        harbour = location(category, 11, "Harbour", 0);
        // Type 1 is given only to Market; every other location has type 0.
        market = location(category, 12, "Market", 1);
        bazaar = location(category, 13, "集市", 0);
        vault = location(category, 14, "Vault", 0);
        elsewhere = location(other, 15, "Elsewhere", 0);
        // The NPC stands at 0, 64, 0, and join places the player two blocks away.
        npc = TestHost.npc(server.overworld(), 0, 64, 0);
        RoleTransporter role = new RoleTransporter(npc);
        role.setTransport(harbour);
        npc.role = role;
        // Steve joins with operator level 0; the editor test joins an operator instead.
        player = join("Steve", 0);
    }

    // The client is shared by every test: leave it without screen, level, player or transport state.
    @AfterEach
    void tearDown() {
        TransportClientCache.clear();
        TransportDropHandler.setActive(null);
        TestHost.closeClient();
    }

    private static TransportLocation location(TransportCategory category, int id, String name, int type) {
        TransportLocation location = new TransportLocation();
        location.id = id;
        location.name = name;
        location.type = type;
        location.pos = new BlockPos(10 * id, 70, 0);
        location.category = category;
        // Registered with the controller straight away, so getTransport can find the location by
        // its id.
        TransportController.getInstance().setLocation(location);
        return location;
    }

    // A player next to the NPC, talking to it, whose client is the stand-in Minecraft.
    private ServerPlayer join(String name, int opLevel) {
        ServerPlayer joined = TestHost.player(server, name, opLevel);
        // Next to the NPC; the refusal test checks that the player is still here afterwards.
        joined.teleportTo(2, 64, 0);
        // Unlocks the bazaar (13) and Elsewhere (15), while Vault (14) stays locked.
        PlayerData.get(joined).transportData.transports.addAll(List.of(bazaar.id, elsewhere.id));
        NoppesUtilServer.setEditingNpc(joined, npc);
        // Packets the client sends to the server count as coming from this player.
        PacketDistributor.clientPlayer = joined;
        // Builds the client around the player, so Minecraft.getInstance() belongs to this player
        // from here on.
        TestHost.client(joined);
        return joined;
    }

    // The same items in the server player's inventory and in the client's copy of it.
    private void give(int slot, ItemStack stack) {
        // Separate copies, so taking the fare on the server leaves the client's stack as it was.
        player.getInventory().setItem(slot, stack.copy());
        Minecraft.getInstance().player.getInventory().setItem(slot, stack.copy());
    }

    private CompoundTag fare(ItemStack... costs) {
        // Encodes the costs with the server's registries into the tag that both the NPC's fare and
        // the travel packets carry.
        return TransportFare.save(true, List.of(costs), server.registryAccess());
    }

    private static byte[] png(int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same bytes on every run, and random pixels compress poorly, which
        // keeps the file above the one-chunk size that the first test checks.
        Random random = new Random(9);
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) image.setRGB(x, y, random.nextInt());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private List<String> messages() {
        // Each received message is read as a translation key; a message without translatable
        // contents would fail the cast.
        return player.receivedMessages.stream().map(m -> ((TranslatableContents) m.getContents()).getKey()).toList();
    }

    @Test
    void destinationScreenGetsUsableEntriesTheirMetaThePanelAndTheImage() throws IOException {
        ((TransportVisualMeta) market).symebex$setIcon("stall");
        CompoundTag panel = new CompoundTag();
        panel.putString("TabText", "Port");
        ((TransportPanelMeta) category).symebex$setPanel(panel);
        byte[] image = png(128);
        // The image has to exceed one chunk so that its transfer needs more than one response.
        assertTrue(image.length > PacketTransportImageResponse.chunkSize());
        TransportImageIO.write("harbour", image);
        ((TransportVisualMeta) harbour).symebex$setImage("harbour");

        GuiTransportSelection screen = new GuiTransportSelection(npc);
        // Opening the screen sends the requests whose answers are checked below.
        Minecraft.getInstance().setScreen(screen);

        // Only usable destinations get meta: Harbour is the current location, Vault is locked, and
        // Elsewhere lies in category 2.
        assertEquals(Set.of("Market", "集市"), TransportClientCache.allMeta().keySet());
        assertEquals("stall", TransportClientCache.meta("Market").getString("Icon"));
        assertEquals("Harbour", TransportClientCache.currentName());
        assertEquals("Port", TransportClientCache.panel().getString("TabText"));
        // The current location's image came in chunks and was put back together.
        assertEquals(2, TestHost.sent(PacketTransportImageResponse.class).size());
        assertTrue(TransportClientCache.hasImage("harbour"));
        assertArrayEquals(new int[] {128, 128}, TransportClientCache.imageSize("harbour"));

        // A request for an image that doesn't exist adds no response and causes no handler
        // failure.
        PacketDistributor.sendToServer(new PacketTransportImageRequest("nothing-here"));
        assertEquals(2, TestHost.sent(PacketTransportImageResponse.class).size());
        assertTrue(PacketDistributor.FAILURES.isEmpty(), PacketDistributor.FAILURES::toString);

        // The search finds a Chinese name by the initials of its pinyin (ji shi).
        screen.setData(new Vector<>(List.of("Market", "集市")), Map.of("Market", 12, "集市", 13));
        // With both names listed, "js" keeps only 集市 and hides Market.
        screen.getTextField(50).setValue("js");
        assertEquals(List.of("集市"), ((ITransportPanelUI) screen).symebex$getVisibleNames());
    }

    @Test
    void paidTravelTakesTheFareAndTeleports() {
        ((TransportVisualMeta) harbour).symebex$setFare(fare(new ItemStack(Items.EMERALD, 3), new ItemStack(Items.EMERALD, 2)));
        // The fare on Harbour is 3 + 2 = 5 emeralds, so 2 of the 7 given should be left after
        // travel.
        give(0, new ItemStack(Items.EMERALD, 7));
        Minecraft mc = Minecraft.getInstance();
        GuiTransportSelection screen = new GuiTransportSelection(npc);
        mc.setScreen(screen);
        screen.setData(new Vector<>(List.of("Market", "集市")), Map.of("Market", 12, "集市", 13));
        // Rendered once with the data in place before any row is pressed.
        screen.render(new GuiGraphics(mc, mc.renderBuffers().bufferSource()), 0, 0, 0);

        // A double click on the first row (Market) asks to confirm the fare.
        screen.buttonEvent(screen.getButton(100));
        screen.buttonEvent(screen.getButton(100));
        Screen confirmation = mc.screen;
        // The point 100 left of and 55 below the confirmation screen's centre must hit a control;
        // the assertion checks that the click was handled.
        assertTrue(confirmation.mouseClicked(confirmation.width / 2 - 100, confirmation.height / 2 + 55, 0));

        // This is Market's position, with x = 10 × 12 = 120, and 7 − 5 = 2 emeralds remain.
        assertEquals(new BlockPos(120, 70, 0), player.blockPosition());
        assertEquals(2, player.getInventory().getItem(0).getCount());
        assertTrue(PacketDistributor.FAILURES.isEmpty(), PacketDistributor.FAILURES::toString);
    }

    @Test
    void travelIsRefusedForAChangedFareAMissingFareOrAForeignTarget() {
        // The client agrees to 2 emeralds, which matches the fare the server holds at first.
        CompoundTag agreed = fare(new ItemStack(Items.EMERALD, 2));
        ((TransportVisualMeta) harbour).symebex$setFare(agreed.copy());
        give(0, new ItemStack(Items.EMERALD, 1));
        // Refused with the missing-fare message, because one emerald is short of two.
        PacketDistributor.sendToServer(new PacketTransportTravel(npc.getId(), market.id, agreed));
        give(0, new ItemStack(Items.EMERALD, 5));
        // Five emeralds now cover the fare, but Elsewhere is in category 2; this refusal adds no
        // message.
        PacketDistributor.sendToServer(new PacketTransportTravel(npc.getId(), elsewhere.id, agreed));
        ((TransportVisualMeta) harbour).symebex$setFare(fare(new ItemStack(Items.EMERALD, 4)));
        // The server's fare is now 4 while the packet still carries 2, which gives the
        // changed-fare message.
        PacketDistributor.sendToServer(new PacketTransportTravel(npc.getId(), market.id, agreed));
        // With a fare set the host's own free transport is blocked too.
        ((RoleTransporter) npc.role).transport(player, "Market");

        // Exactly these two messages arrive, in this order; the foreign target and the blocked
        // host transport add none.
        assertEquals(List.of("symebex.transporter.fare.missing", "symebex.transporter.fare.changed"), messages());
        assertEquals(new BlockPos(2, 64, 0), player.blockPosition());
        // None of the attempts took any emeralds.
        assertEquals(5, player.getInventory().getItem(0).getCount());
    }

    @Test
    void visualEditorSavesEntriesPanelImageAndFare(@TempDir Path dir) throws IOException {
        // An operator at level 4; the field now points at this player, for give and for the checks
        // below.
        player = join("Operator", 4);
        give(0, new ItemStack(Items.EMERALD, 5));
        Minecraft mc = Minecraft.getInstance();
        GuiNpcTransporter page = new GuiNpcTransporter(npc);
        mc.setScreen(page);
        // Button 50 opens the visual editor as the page's sub GUI.
        page.buttonEvent(page.getButton(50));
        GuiTransporterVisualEditor editor = (GuiTransporterVisualEditor) page.getSubGui();
        // Edit meta covers every location in category 1, Harbour and Vault included, keyed by id,
        // while Elsewhere (15) is absent.
        assertEquals(Set.of("11", "12", "13", "14"), TransportClientCache.allEditMeta().keySet());

        pick(editor, 0, "Market #12");
        pick(editor, 1, "Icon: ");
        // Entered as Tower, and stored later as tower.
        editor.getTextField(0).setValue("Tower");
        Path file = dir.resolve("Market View.png");
        Files.write(file, png(128));
        // Dropping the file sets Market's image, saved as marketview: the file name in lower case,
        // without the space and the extension.
        TransportDropHandler.accept(List.of(file));
        // Button 3 opens the fare screen, which replaces mc.screen.
        editor.buttonEvent(editor.getButton(3));
        Screen fares = mc.screen;
        // The clicks are placed relative to a fare panel 208 high and centred on the screen; after
        // the last click the page is the screen again.
        int top = (fares.height - 208) / 2, center = fares.width / 2;
        fares.mouseClicked(center - 80, top + 150, 0);
        fares.mouseClicked(center - 26, top + 23, 0);
        fares.mouseClicked(center + 40, top + 47, 0);
        fares.mouseClicked(center - 79, top + 183, 0);
        assertEquals(page, mc.screen);
        pick(editor, 0, editor.getScroll(0).getList().get(0));
        pick(editor, 1, "TabText: ");
        editor.getTextField(0).setValue("Port");
        // Button 6 saves the edits.
        editor.buttonEvent(editor.getButton(6));

        // Stored on the location and the category, on disk and in the next meta response.
        TransportController.getInstance().loadCategories();
        // loadCategories has just reread the stored data, so the location fetched here shows what
        // actually reached the disk.
        TransportLocation saved = TransportController.getInstance().getTransport(market.id);
        assertEquals("tower", ((TransportVisualMeta) saved).symebex$getIcon());
        assertEquals("marketview", ((TransportVisualMeta) saved).symebex$getImage());
        // The fare's first item is 5 emeralds, the same amount the operator was given.
        ItemStack cost = TransportFare.items(TransportFare.of(saved), server.registryAccess()).get(0);
        assertTrue(TransportFare.of(saved).getBoolean("Enabled"));
        assertEquals(Items.EMERALD, cost.getItem());
        assertEquals(5, cost.getCount());
        // With true, the response fills the edit meta checked next.
        PacketDistributor.sendToServer(new PacketTransportMetaRequest(npc.getId(), true));
        assertEquals("tower", TransportClientCache.editMeta("12").getString("Icon"));
        assertEquals("Port", TransportClientCache.panel().getString("TabText"));
        // The stored image matches the dropped file byte for byte.
        assertArrayEquals(Files.readAllBytes(file), TransportImageIO.read("marketview"));
        assertTrue(TransportClientCache.hasImage("marketview"));
        assertTrue(PacketDistributor.FAILURES.isEmpty(), PacketDistributor.FAILURES::toString);
    }

    // Clicks the row of the editor's list (0 entries, 1 fields) that starts with the given text.
    private static void pick(GuiTransporterVisualEditor editor, int list, String row) {
        GuiCustomScrollNop scroll = editor.getScroll(list);
        // Selects the first row that starts with the text, and orElseThrow fails the test when no
        // row matches; the editor's click handler then runs for that list.
        scroll.setSelectedIndex(scroll.getList().stream().filter(s -> s.startsWith(row)).findFirst()
                .map(scroll.getList()::indexOf).orElseThrow());
        editor.scrollClicked(0, 0, 0, scroll);
    }

    @Test
    void deletingTheNpcRemovesTheLocationItSaved() {
        CompoundTag data = new CompoundTag();
        data.putString("Name", "Pier");
        // Saving a location with only a name into category 1 gives it an id.
        TransportLocation pier = TransportController.getInstance().saveLocation(1, data, player, npc);
        ((RoleTransporter) npc.role).setTransport(pier);
        // Deleting the NPC removes Pier from both the controller and its category, while other
        // locations such as Market stay.
        npc.delete();
        assertNull(TransportController.getInstance().getTransport(pier.id));
        assertFalse(category.locations.containsKey(pier.id));
        assertTrue(category.locations.containsKey(market.id));
    }
}
