package top.symebex.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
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
import top.symebex.testhost.TestHost;
import top.symebex.villagertrade.TradeDataStore;

class VillagerTraderEditTest {
    @Test
    void advancedPageOpensTheEditorWhoseNewTradeTheServerRoleStores() throws InterruptedException {
        MinecraftServer server = TestHost.startServer();
        TradeDataStore.onStarting(new ServerStartingEvent(server));
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 0, 64, 0);
        npc.advanced.setRole(8);
        ServerPlayer op = TestHost.player(server, "Op", 2);
        op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CustomItems.wand));
        NoppesUtilServer.setEditingNpc(op, npc);
        PacketDistributor.reset();

        // The client's copy of the NPC, edited from its advanced page.
        Minecraft mc = TestHost.client(op);
        EntityCustomNpc client = new EntityCustomNpc(CustomEntities.entityCustomNpc, mc.level);
        client.advanced.setRole(8);
        GuiNpcAdvanced advanced = new GuiNpcAdvanced(client);
        mc.setScreen(advanced);
        assertTrue(advanced.getButton(728).visible && !advanced.getButton(8).visible);
        CompoundTag roleData = npc.role.save(new CompoundTag());
        roleData.putBoolean("RoleData", true);
        advanced.setGuiData(roleData);

        GuiVillagerTraderEdit editor = assertInstanceOf(GuiVillagerTraderEdit.class, mc.screen);
        TestHost.press(editor.renderables.stream().filter(w -> w instanceof Button b
                && b.getMessage().equals(Component.translatable("symebex.villagertrader.add")))
                .map(Button.class::cast).findFirst().orElseThrow());
        TestHost.closeClient();

        SPacketNpcRoleSave save = (SPacketNpcRoleSave) PacketDistributor.SENT.getLast().payload();
        PacketServerBasic.handle(save, null, op);
        assertEquals(1, ((RoleVillagerTrader) npc.role).getTrades().size());
        assertEquals(1, TradeDataStore.load(server.registryAccess(), npc.role.save(new CompoundTag()).getInt(RoleVillagerTrader.ID_KEY)).size());
    }
}
