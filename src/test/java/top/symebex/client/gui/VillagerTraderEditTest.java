/*
 * Checks the villager trader editor. An operator holding the wand edits a trader NPC. A
 * client-side copy of the NPC opens GuiVillagerTraderEdit from its advanced page with the role's
 * saved data. Closing the client sends an SPacketNpcRoleSave, which the test hands to
 * PacketServerBasic.handle as that operator. TradeDataStore is started for each server and holds
 * the trades under the id written in the role's tag. The tests cover adding a trade while another
 * player buys, and deleting a trade while the limits of the trades after it stay the same.
 */
package top.symebex.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.CustomEntities;
import noppes.npcs.CustomItems;
import noppes.npcs.NoppesUtilServer;
import noppes.npcs.client.gui.mainmenu.GuiNpcAdvanced;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.server.SPacketNpcRoleSave;

import org.junit.jupiter.api.Test;

import top.symebex.roles.RoleVillagerTrader;
import top.symebex.roles.TradeData;
import top.symebex.testhost.TestHost;
import top.symebex.villagertrade.EditableMerchantMenu;
import top.symebex.villagertrade.TradeDataStore;

class VillagerTraderEditTest {
    // One emerald buys one of the item.
    private static TradeData sells(Item item) {
        // The first argument is one emerald, the second input is empty, the result is the item,
        // and the next value is Integer.MAX_VALUE.
        return new TradeData(new ItemStack(Items.EMERALD), ItemStack.EMPTY, new ItemStack(item), Integer.MAX_VALUE, 0, 0);
    }

    private static RoleVillagerTrader trader(MinecraftServer server, TradeData... trades) {
        // The store must be running before the role saves its trades into it.
        TradeDataStore.onStarting(new ServerStartingEvent(server));
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 0, 64, 0);
        // Role 8 makes npc.role a RoleVillagerTrader, which the cast below relies on.
        npc.advanced.setRole(8);
        RoleVillagerTrader role = (RoleVillagerTrader) npc.role;
        role.saveTrades(List.of(trades));
        return role;
    }

    // An operator holding the wand, editing the trader's NPC.
    private static ServerPlayer editingOperator(MinecraftServer server, RoleVillagerTrader role) {
        // The operator gets permission level 2.
        ServerPlayer op = TestHost.player(server, "Op", 2);
        op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CustomItems.wand));
        // The server applies role saves to the NPC this player is editing. Resetting the
        // distributor drops earlier payloads, so TestHost.sent sees only this test's.
        NoppesUtilServer.setEditingNpc(op, role.npc);
        PacketDistributor.reset();
        return op;
    }

    // The client's copy of the NPC opens the editor from its advanced page.
    private static GuiVillagerTraderEdit openEditor(MinecraftServer server, RoleVillagerTrader role, ServerPlayer op) {
        Minecraft mc = TestHost.client(op);
        // The client entity also takes role 8, so the advanced page shows button 728 instead of
        // button 8.
        EntityCustomNpc client = new EntityCustomNpc(CustomEntities.entityCustomNpc, mc.level);
        client.advanced.setRole(8);
        GuiNpcAdvanced advanced = new GuiNpcAdvanced(client);
        mc.setScreen(advanced);
        assertTrue(advanced.getButton(728).visible && !advanced.getButton(8).visible);
        CompoundTag roleData = role.save(new CompoundTag());
        // The RoleData flag is added to the role's tag before it is handed to the advanced page.
        roleData.putBoolean("RoleData", true);
        // The client of a dedicated server has the payload alone, not the server's trade map.
        TradeDataStore.onStopped(new ServerStoppedEvent(server));
        advanced.setGuiData(roleData);
        TradeDataStore.onStarting(new ServerStartingEvent(server));
        return assertInstanceOf(GuiVillagerTraderEdit.class, mc.screen);
    }

    private static void press(GuiVillagerTraderEdit editor, String label) throws InterruptedException {
        // The first Button whose message equals the translated label is pressed. orElseThrow fails
        // the test if no button has that label.
        TestHost.press(editor.renderables.stream().filter(w -> w instanceof Button b
                && b.getMessage().equals(Component.translatable(label)))
                .map(Button.class::cast).findFirst().orElseThrow());
    }

    // Drops the stack held on the cursor onto the editor's slot.
    private static void put(GuiVillagerTraderEdit editor, int slot, ItemStack stack) {
        editor.getMenu().setCarried(stack);
        // A PICKUP click with a stack on the cursor places that stack in the slot.
        editor.slotClicked(editor.getMenu().getSlot(slot), slot, 0, ClickType.PICKUP);
    }

    @Test
    void advancedPageOpensTheEditorWithTheNpcsTradesAndATradeBuiltInItsSlotsIsStored() throws InterruptedException {
        MinecraftServer server = TestHost.startServer();
        RoleVillagerTrader role = trader(server, sells(Items.BREAD));
        ServerPlayer op = editingOperator(server, role);
        GuiVillagerTraderEdit editor = openEditor(server, role, op);
        // The editor lists the single bread trade the role saved.
        assertEquals(List.of(Items.BREAD), editor.getMenu().getOffers().stream().map(o -> o.getResult().getItem()).toList());
        press(editor, "symebex.villagertrader.add");
        // The new trade costs 3 emeralds in slot 0 and yields a diamond in slot 2.
        put(editor, 0, new ItemStack(Items.EMERALD, 3));
        put(editor, 2, new ItemStack(Items.DIAMOND));
        // Another player trading with the NPC meanwhile still gets the result from the costs and pays.
        ServerPlayer buyer = TestHost.player(server, "Buyer", 0);
        role.interact(buyer);
        // The bread costs one emerald, so with 2 put in and the result taken, one emerald stays in
        // slot 0.
        buyer.containerMenu.getSlot(0).set(new ItemStack(Items.EMERALD, 2));
        assertTrue(buyer.containerMenu.getSlot(2).getItem().is(Items.BREAD));
        buyer.containerMenu.clicked(2, 0, ClickType.PICKUP, buyer);
        assertTrue(buyer.containerMenu.getCarried().is(Items.BREAD));
        assertEquals(1, buyer.containerMenu.getSlot(0).getItem().getCount());
        // Closing the client sends the role save payload that is handled below.
        TestHost.closeClient();

        // The server applies the last role save sent. The second argument is null and the sender
        // is the operator.
        PacketServerBasic.handle(TestHost.sent(SPacketNpcRoleSave.class).getLast(), null, op);
        TradeData built = role.getTrades().getLast();
        assertEquals(2, role.getTrades().size());
        assertTrue(built.inputA.is(Items.EMERALD) && built.inputA.getCount() == 3 && built.output.is(Items.DIAMOND));
        // The store now holds both trades under the id saved in the role's tag.
        assertEquals(2, TradeDataStore.load(server.registryAccess(), role.save(new CompoundTag()).getInt(RoleVillagerTrader.ID_KEY)).size());
    }

    @Test
    void deletingATradeKeepsTheLimitsOfTheTradesAfterIt() throws InterruptedException {
        MinecraftServer server = TestHost.startServer();
        TradeData limited = sells(Items.APPLE);
        limited.limitEnabled = true;
        limited.limitCount = 7;
        limited.refreshInterval = 2.5F;
        RoleVillagerTrader role = trader(server, sells(Items.BREAD), limited);
        ServerPlayer op = editingOperator(server, role);
        GuiVillagerTraderEdit editor = openEditor(server, role, op);
        ((EditableMerchantMenu) editor.getMenu()).entryClickIndex = 0;
        editor.mouseClicked(0, 0, 0);
        press(editor, "symebex.villagertrader.delete");
        TestHost.closeClient();

        PacketServerBasic.handle(TestHost.sent(SPacketNpcRoleSave.class).getLast(), null, op);
        TradeData left = role.getTrades().getFirst();
        assertEquals(1, role.getTrades().size());
        // The apple trade moves to index 0 and keeps its limit of 7 and its refresh interval of
        // 2.5.
        assertTrue(left.output.is(Items.APPLE) && left.limitEnabled && left.limitCount == 7 && left.refreshInterval == 2.5F);
    }
}
