/*
 * Checks the "/symebex playerdata load" command. At permission level 4 it saves the target's
 * in-memory data and then reapplies what is on disk. A lower level is refused and leaves both disk
 * and memory as they were. Setup writes "saved" to disk and then changes the note to "unsaved" in
 * memory only, so the two copies differ.
 */
package bin.cnpcplus.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import noppes.npcs.CustomNpcs;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.util.NBTJsonUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class CmdPlayerDataTest {
    private MinecraftServer server;
    private ServerPlayer target;
    private PlayerData data;

    @BeforeEach
    void start() {
        // The host's server start registers the mod's commands.
        server = TestHost.startServer();
        target = TestHost.player(server, "Target", 0);
        data = PlayerData.get(target);
        data.scriptStoreddata.putString("SymeBexNote", "saved");
        data.save(false);
        data.scriptStoreddata.putString("SymeBexNote", "unsaved");
    }

    /**
     * The empty suffix is the live file; ".bak" and "_new" are the backup and temporary names used
     * around a save.
     */
    private File file(String suffix) {
        return new File(CustomNpcs.getLevelSaveDirectory("playerdata"), target.getStringUUID() + ".json" + suffix);
    }

    private static String note(CompoundTag tag) {
        return tag.getCompound("ScriptStoreddata").getString("SymeBexNote");
    }

    @Test
    void anOperatorsLoadSavesTheDataAndReappliesItFromDisk() throws Exception {
        ServerPlayer op = TestHost.player(server, "Admin", 4);
        server.getCommands().performPrefixedCommand(op.createCommandSourceStack(), "/symebex playerdata load Target");

        // The disk now holds "unsaved", which proves the command saved memory before loading.
        CompoundTag disk = PlayerData.loadPlayerData(target.getStringUUID());
        assertEquals("unsaved", note(disk));
        assertEquals(disk, PlayerData.get(target).getNBT());
        // updateClient set to true marks the reloaded data for sending to the client.
        assertEquals(true, data.updateClient);
        // The save replaced the file atomically and kept the one before as .bak.
        assertEquals("saved", note(NBTJsonUtil.LoadFile(file(".bak"))));
        assertFalse(file("_new").exists());
    }

    @Test
    void aSourceBelowLevelFourIsRefused() {
        ServerPlayer moderator = TestHost.player(server, "Moderator", 3);
        server.getCommands().performPrefixedCommand(moderator.createCommandSourceStack(), "/symebex playerdata load Target");

        // The refused command neither saved nor reloaded, and the moderator got a reply message.
        assertEquals("saved", note(PlayerData.loadPlayerData(target.getStringUUID())));
        assertFalse(data.updateClient);
        assertFalse(moderator.receivedMessages.isEmpty());
    }
}
