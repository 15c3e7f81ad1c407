/*
 * Checks the script-sync flag of linked NPC groups. A sync packet from a plain player changes
 * nothing and gets no answer. One from an operator stores the flag in the group's data, and a
 * query is answered with a state packet that the client records. The second test shows that an NPC
 * loaded into a synced group takes its script-enabled flag from the group rather than from its own
 * saved tag.
 */
package bin.cnpcplus.linked.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bin.cnpcplus.accessor.LinkedScriptSyncAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import noppes.npcs.controllers.LinkedNpcController;
import noppes.npcs.entity.EntityCustomNpc;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class LinkedScriptSyncTest {
    @Test
    void syncIsStoredOnTheLinkedGroupAndAQueryAnswersWithTheState() {
        PacketDistributor.reset();
        MinecraftServer server = TestHost.startServer();
        LinkedNpcController.LinkedData guards = new LinkedNpcController.LinkedData();
        guards.name = "guards";
        // The group is added to the list of a freshly constructed controller, where the packets
        // look it up by name.
        new LinkedNpcController().list.add(guards);

        PacketDistributor.clientPlayer = TestHost.player(server, "Visitor", 0);
        PacketDistributor.sendToServer(new PacketLinkedScriptSync("guards", true));
        PacketDistributor.sendToServer(new PacketLinkedScriptSyncQuery("guards"));
        // SENT records every payload sent, the two serverbound ones included, so two entries mean
        // neither packet was answered.
        assertEquals(2, PacketDistributor.SENT.size());

        ServerPlayer op = TestHost.player(server, "Admin", 4);
        PacketDistributor.clientPlayer = op;
        PacketDistributor.sendToServer(new PacketLinkedScriptSync("guards", true));
        assertTrue(guards.data.getBoolean("SymeBexScriptSync"));
        PacketDistributor.sendToServer(new PacketLinkedScriptSyncQuery("guards"));
        PacketDistributor.sendToServer(new PacketLinkedScriptSyncQuery("archers"));
        var sent = PacketDistributor.SENT;
        // Each query adds itself and its answer, so the guards answer sits three from the end,
        // behind the archers query and its answer. The unknown group answers false, false.
        assertEquals(new PacketLinkedScriptSyncState("guards", true, true), sent.get(sent.size() - 3).payload());
        assertEquals(new PacketLinkedScriptSyncState("archers", false, false), sent.get(sent.size() - 1).payload());
        assertEquals(Boolean.TRUE, PacketLinkedScriptSyncState.CLIENT_STATE.get("guards"));
        assertTrue(PacketDistributor.FAILURES.isEmpty());
    }

    @Test
    void anNpcOfAScriptSyncedGroupLeavesItsOwnStoredScriptsToTheGroup() {
        MinecraftServer server = TestHost.startServer();
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 0, 64, 0);
        npc.script.setEnabled(true);
        CompoundTag saved = npc.saveWithoutId(new CompoundTag());
        LinkedNpcController.LinkedData group = new LinkedNpcController.LinkedData();
        // The group's data says scripts are off, while the NPC's own saved tag says on.
        group.data.putBoolean("ScriptEnabled", false);

        EntityCustomNpc unsynced = TestHost.npc(server.overworld(), 0, 64, 0);
        unsynced.linkedData = group;
        unsynced.load(saved.copy());
        // Without sync the NPC keeps its own enabled flag.
        assertTrue(unsynced.script.getEnabled());

        ((LinkedScriptSyncAccess) group).symebex$setScriptSync(true);
        EntityCustomNpc synced = TestHost.npc(server.overworld(), 0, 64, 0);
        synced.linkedData = group;
        synced.load(saved.copy());
        assertFalse(synced.script.getEnabled());
    }
}
