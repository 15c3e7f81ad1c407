/*
 * Tests two added NPC types, a villager trader role (role 8) and a test profession job (job 12). A
 * helper builds a trader with one limited trade, applied through the same role save the editor
 * sends. One test checks that the trades survive the trade store restarting and the NPC being
 * reloaded. Another trades through the merchant menu and checks the cost, the output, the use
 * limit, and that an empty trade gets no offer. The last edits the job's message from the advanced
 * page and checks that the server saves it only while the sender holds the wand.
 */
package top.symebex.roles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffers;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.CustomEntities;
import noppes.npcs.CustomItems;
import noppes.npcs.NoppesUtilServer;
import noppes.npcs.client.gui.mainmenu.GuiNpcAdvanced;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.server.SPacketNpcJobSave;

import org.junit.jupiter.api.Test;

import top.symebex.client.gui.GuiTestProfession;
import top.symebex.testhost.TestHost;
import top.symebex.villagertrade.TradeDataStore;

class CustomRoleJobTest {
    /**
     * Round-trips the NPC through NBT into a new entity that is never added to the level, so only
     * what was saved carries over.
     */
    private static EntityCustomNpc reload(MinecraftServer server, EntityCustomNpc npc) {
        CompoundTag saved = npc.saveWithoutId(new CompoundTag());
        EntityCustomNpc copy = new EntityCustomNpc(CustomEntities.entityCustomNpc, server.overworld());
        copy.load(saved);
        return copy;
    }

    // One trade, two emeralds for a diamond, limited to one use, as the editor sends it in the role save.
    private static RoleVillagerTrader villagerTrader(MinecraftServer server) {
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 0, 64, 0);
        npc.advanced.setRole(8);
        RoleVillagerTrader role = assertInstanceOf(RoleVillagerTrader.class, npc.role);
        TradeData trade = new TradeData(new ItemStack(Items.EMERALD, 2), ItemStack.EMPTY, new ItemStack(Items.DIAMOND), Integer.MAX_VALUE, 0, 0);
        trade.limitEnabled = true;
        trade.limitCount = 1;
        CompoundTag sent = role.save(new CompoundTag());
        // Trades go under TRADES_KEY in the trade store's encoding, which needs registry access
        // for the item stacks. This is the form role.load reads.
        sent.put(RoleVillagerTrader.TRADES_KEY, TradeDataStore.encodeTrades(npc.registryAccess(), List.of(trade)));
        role.load(sent);
        return role;
    }

    @Test
    void villagerTraderTradesFromTheEditorSurviveAServerRestart() {
        MinecraftServer server = TestHost.startServer();
        // The trade store's server start and stop hooks are called by hand. Stopping and starting
        // again before the reload checks that no trade is lost across a restart.
        TradeDataStore.onStarting(new ServerStartingEvent(server));
        EntityCustomNpc npc = (EntityCustomNpc) villagerTrader(server).npc;
        TradeDataStore.onStopped(new ServerStoppedEvent(server));
        TradeDataStore.onStarting(new ServerStartingEvent(server));
        RoleVillagerTrader loaded = assertInstanceOf(RoleVillagerTrader.class, reload(server, npc).role);
        assertEquals(1, loaded.getTrades().size());
        assertTrue(loaded.getTrades().getFirst().output.is(Items.DIAMOND));
        assertEquals(1, loaded.getTrades().getFirst().limitCount);
    }

    @Test
    void playerTradeTakesTheCostGivesTheOutputAndUsesUpTheLimit() {
        MinecraftServer server = TestHost.startServer();
        TradeDataStore.onStarting(new ServerStartingEvent(server));
        RoleVillagerTrader role = villagerTrader(server);
        // An empty trade, as the editor's Add leaves it, between two full ones.
        TradeData bread = new TradeData(new ItemStack(Items.EMERALD), ItemStack.EMPTY, new ItemStack(Items.BREAD), Integer.MAX_VALUE, 0, 0);
        // The limited diamond trade, an empty trade, then bread. Offers are later listed as
        // diamond then bread only, so the empty trade is skipped and offer positions no longer
        // match trade positions.
        role.saveTrades(List.of(role.getTrades().getFirst(), new TradeData(), bread));
        ServerPlayer player = TestHost.player(server, "Buyer", 0);
        role.interact(player);
        MerchantMenu menu = assertInstanceOf(MerchantMenu.class, player.containerMenu);
        // The offers as the buyer's client receives them.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        MerchantOffers.STREAM_CODEC.encode(buf, menu.getOffers());
        assertEquals(List.of(Items.DIAMOND, Items.BREAD), MerchantOffers.STREAM_CODEC.decode(buf).stream().map(o -> o.getResult().getItem()).toList());
        // Four emeralds go into the first payment slot. The diamond trade costs two, so result
        // slot 2 fills.
        menu.getSlot(0).set(new ItemStack(Items.EMERALD, 4));
        assertTrue(menu.getSlot(2).getItem().is(Items.DIAMOND));

        // Taking the result leaves 4 - 2 = 2 emeralds and counts one use. That use reaches the
        // limit of one, so the result slot stays empty even though two emeralds would pay again.
        menu.clicked(2, 0, ClickType.PICKUP, player);
        assertTrue(menu.getCarried().is(Items.DIAMOND));
        assertEquals(2, menu.getSlot(0).getItem().getCount());
        assertEquals(1, role.getTrades().getFirst().uses);
        assertTrue(menu.getSlot(2).getItem().isEmpty());

        // The second offer, chosen as the game's select-trade packet does, is the third trade.
        menu.setCarried(ItemStack.EMPTY);
        // Offer 1 is the second offer. Because the empty trade has none, it maps to trade 2, so
        // the use lands on trade 2 and trade 1 stays at 0.
        menu.setSelectionHint(1);
        menu.tryMoveItems(1);
        menu.clicked(2, 0, ClickType.PICKUP, player);
        assertTrue(menu.getCarried().is(Items.BREAD));
        assertEquals(0, role.getTrades().get(1).uses);
        assertEquals(1, role.getTrades().get(2).uses);
    }

    @Test
    void testProfessionMessageSavedFromItsEditorOnTheAdvancedPageSurvivesSaveAndLoad() throws InterruptedException {
        MinecraftServer server = TestHost.startServer();
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 0, 64, 0);
        npc.advanced.setJob(12);
        // An operator holding the wand and marked as editing this NPC sends the save. The capture
        // is reset after this setup, so the captured job save is the one the editor sent.
        ServerPlayer op = TestHost.player(server, "Op", 2);
        op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CustomItems.wand));
        NoppesUtilServer.setEditingNpc(op, npc);
        PacketDistributor.reset();

        // The client's copy of the NPC: its advanced page's job edit button opens the editor.
        Minecraft mc = TestHost.client(op);
        // A separate client-side NPC with the same job, so the screens read the client copy and
        // not the server entity.
        EntityCustomNpc client = new EntityCustomNpc(CustomEntities.entityCustomNpc, mc.level);
        client.advanced.setJob(12);
        GuiNpcAdvanced advanced = new GuiNpcAdvanced(client);
        mc.setScreen(advanced);
        TestHost.press(advanced.getButton(4));
        GuiTestProfession editor = assertInstanceOf(GuiTestProfession.class, mc.screen);
        editor.getTextField(0).setValue("Hello");
        TestHost.press(editor.getButton(1));
        TestHost.closeClient();

        // Without the wand in hand the save is refused.
        SPacketNpcJobSave save = TestHost.sent(SPacketNpcJobSave.class).getLast();
        // The same packet is handled twice, and only the wand in hand differs between the refused
        // save and the accepted one.
        op.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        PacketServerBasic.handle(save, null, op);
        assertNotEquals("Hello", assertInstanceOf(JobTestProfession.class, npc.job).testMessage);
        op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CustomItems.wand));
        PacketServerBasic.handle(save, null, op);
        // Read back through a reload, so the message has to be in the saved NBT and not only on
        // the live job.
        assertEquals("Hello", assertInstanceOf(JobTestProfession.class, reload(server, npc).job).testMessage);
    }
}
