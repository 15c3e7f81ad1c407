/*
 * Checks the player-data handlers: the periodic save spread over server ticks, data carried over a
 * respawn, the save and cleanup on logout, the contents of the sync tag, and the sync flag set by
 * faction points. Each test starts a fresh server. The notes live under ScriptStoreddata, so the
 * JSON on disk can be compared with what is in memory.
 */
package bin.cnpcplus.playerdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import noppes.npcs.CustomNpcs;
import noppes.npcs.controllers.data.MarkData;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.entity.EntityCustomNpc;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class PlayerDataHandlersTest {
    private MinecraftServer server;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
    }

    private static String note(CompoundTag tag) {
        return tag.getCompound("ScriptStoreddata").getString("SymeBexNote");
    }

    private static void setNote(ServerPlayer player, String note) {
        PlayerData.get(player).scriptStoreddata.putString("SymeBexNote", note);
    }

    @Test
    void theServerTickSavesEachPlayerOnItsOwnTick() {
        ServerPlayer first = TestHost.player(server, "First", 0);
        ServerPlayer second = TestHost.player(server, "Second", 0);
        setNote(first, "unsaved");
        File dir = CustomNpcs.getLevelSaveDirectory("playerdata");
        File[] files = {new File(dir, first.getStringUUID() + ".json"), new File(dir, second.getStringUUID() + ".json")};
        int[] savedAt = {0, 0};
        // Posts 6000 server ticks, one full save cycle, and records the first tick at which each
        // player's file appears.
        for (int tick = 1; tick <= 6000; tick++) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, server));
            for (int i = 0; i < 2; i++) {
                if (savedAt[i] == 0 && files[i].exists()) savedAt[i] = tick;
            }
        }
        assertTrue(savedAt[0] > 0 && savedAt[1] > 0);
        // The second player in the list saves one tick before the first.
        assertEquals(1, Math.floorMod(savedAt[0] - savedAt[1], 6000));
        // The periodic save wrote the note that was only in memory.
        assertEquals("unsaved", note(PlayerData.loadPlayerData(first.getStringUUID())));
    }

    @Test
    void aRespawnedPlayerKeepsTheDataItHadInMemory() {
        ServerPlayer old = TestHost.player(server, "Respawner", 0);
        setNote(old, "unsaved");
        ServerPlayer respawned = new ServerPlayer(server, server.overworld(), old.getGameProfile(), ClientInformation.createDefault());
        // The new player has the same profile and entity id, as a respawned player has, and the
        // Clone event is posted with wasDeath true.
        respawned.setId(old.getId());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, old, true));

        PlayerData data = PlayerData.get(respawned);
        assertEquals("unsaved", note(data.getNBT()));
        assertSame(respawned, data.player);
        // The carried-over data points at the new player and is marked for sending to its client.
        assertTrue(data.updateClient);
    }

    @Test
    void aLogoutSavesTheDataAndLeavesNoHoldOnThePlayer() {
        ServerPlayer player = TestHost.player(server, "Leaver", 0);
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 40, 64, 0);
        // The reset adds every player of the level that can see the NPC, near or not.
        npc.reset();
        assertTrue(npc.tracking.contains(player.getId()));
        MarkData marks = MarkData.get(player);
        setNote(player, "unsaved");

        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        // Removal from the player list follows the event, in the same order as a real logout.
        server.getPlayerList().remove(player);

        assertEquals("unsaved", note(PlayerData.loadPlayerData(player.getStringUUID())));
        assertFalse(npc.tracking.contains(player.getId()));
        // The marks fetched before logout no longer hold the player entity.
        assertNull(marks.getEntity());
    }

    @Test
    void theSyncTagCarriesTransportMailAndStoredScriptData() {
        ServerPlayer player = TestHost.player(server, "Synced", 0);
        PlayerData data = PlayerData.get(player);
        setNote(player, "stored");
        data.transportData.transports.add(7);

        CompoundTag sync = data.getSyncNBT();
        assertEquals("stored", note(sync));
        // The transport id 7 added above is the first entry of the tag's int array.
        assertEquals(7, sync.getIntArray("TransportData")[0]);
        assertTrue(sync.contains("MailData"));
    }

    @Test
    void factionPointsRaisedOnTheServerFlagTheDataForSync() {
        ServerPlayer player = TestHost.player(server, "Faction", 0);
        PlayerData data = PlayerData.get(player);
        data.factionData.increasePoints(player, 1, 5);
        // Points changed on the server set updateClient without any further call.
        assertTrue(data.updateClient);
    }
}
