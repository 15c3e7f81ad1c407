/*
 * Checks that PacketNpcInvPage switches only a player who may edit NPCs to the NPC's inventory
 * page. The operator gets one MainMenuInv GUI-open packet and the NPC as its editing NPC, while
 * the plain player gets neither.
 */
package bin.cnpcplus.invpage.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import noppes.npcs.constants.EnumGuiType;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.packets.client.PacketGuiOpen;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class PacketNpcInvPageTest {
    @Test
    void theSenderIsSwitchedToTheNpcsInventoryPageIfItMayEditNpcs() {
        MinecraftServer server = TestHost.startServer();
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 0, 64, 0);
        ServerPlayer op = TestHost.player(server, "Op", 4);
        ServerPlayer plain = TestHost.player(server, "Plain", 0);

        // Clears the recorded sends and failures, so the counts below see only these two packets.
        PacketDistributor.reset();
        PacketDistributor.clientPlayer = plain;
        PacketDistributor.sendToServer(new PacketNpcInvPage(npc.getId()));
        PacketDistributor.clientPlayer = op;
        PacketDistributor.sendToServer(new PacketNpcInvPage(npc.getId()));

        // The plain player's refused packet must not be recorded as a failure.
        assertEquals(List.of(), PacketDistributor.FAILURES);
        List<PacketDistributor.Sent> opened = PacketDistributor.SENT.stream()
            .filter(sent -> sent.payload() instanceof PacketGuiOpen).toList();
        assertEquals(1, opened.size());
        assertSame(op, opened.getFirst().player());
        assertEquals(EnumGuiType.MainMenuInv, ((PacketGuiOpen) opened.getFirst().payload()).gui);
        assertSame(npc, PlayerData.get(op).editingNpc);
        // The refused player is left with no editing NPC.
        assertNull(PlayerData.get(plain).editingNpc);
    }
}
