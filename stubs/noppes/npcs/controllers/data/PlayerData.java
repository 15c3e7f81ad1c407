// Stand-in for the NPC mod's PlayerData: only what this project uses.
package noppes.npcs.controllers.data;

import java.io.File;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.CustomNpcs;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.util.NBTJsonUtil;

public class PlayerData {
    // The host attaches the server data to the player entity, so a respawned (new) player entity
    // starts with its own, read from the saved file; the client's data follows the player.
    private static final Map<Player, PlayerData> SERVER = new IdentityHashMap<>();
    private static final Map<UUID, PlayerData> CLIENT = new HashMap<>();

    public PlayerDialogData dialogData = new PlayerDialogData();
    public PlayerBankData bankData = new PlayerBankData();
    public PlayerQuestData questData = new PlayerQuestData();
    public PlayerTransportData transportData = new PlayerTransportData();
    public PlayerFactionData factionData = new PlayerFactionData();
    public PlayerMailData mailData = new PlayerMailData();
    public PlayerScriptData scriptData;
    public CompoundTag scriptStoreddata = new CompoundTag();
    public EntityNPCInterface editingNpc;
    public CompoundTag cloned;
    public Entity mounted;
    public Player player;
    public String playername = "";
    public String uuid = "";
    public boolean updateClient = false;
    public int playerLevel;

    // Writes the data to <world>/playerdata/<uuid>.json, through a temporary file.
    public synchronized void save(boolean update) {
        final CompoundTag compound = getNBT();
        final String filename = uuid + ".json";
        Runnable markClient = () -> this.updateClient = true;
        if (update) {
            markClient.run();
        }
        Runnable write = () -> {
            try {
                File saveDir = CustomNpcs.getLevelSaveDirectory("playerdata");
                if (saveDir == null) {
                    return;
                }
                File file = new File(saveDir, filename + "_new");
                File real = new File(saveDir, filename);
                NBTJsonUtil.SaveFile(file, compound);
                if (real.exists()) {
                    real.delete();
                }
                file.renameTo(real);
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        // The file is written here on the calling thread, so save blocks until the JSON file is
        // written and renamed, while the real mod's PlayerData.save hands this write to its
        // scheduler to run in the background.
        write.run();
    }

    public static CompoundTag loadPlayerData(String player) {
        File saveDir = CustomNpcs.getLevelSaveDirectory("playerdata");
        if (saveDir == null) {
            return new CompoundTag();
        }
        for (String name : new String[] {player + ".json", player + ".json_new"}) {
            File file = new File(saveDir, name);
            if (file.exists()) {
                try {
                    return NBTJsonUtil.LoadFile(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new CompoundTag();
    }

    public void setNBT(RegistryAccess registries, CompoundTag data) {
        dialogData.loadNBTData(data);
        bankData.loadNBTData(data);
        questData.loadNBTData(data);
        transportData.loadNBTData(data);
        factionData.loadNBTData(data);
        mailData.loadNBTData(data);
        scriptStoreddata = data.getCompound("ScriptStoreddata");
        if (data.contains("PlayerName")) {
            playername = data.getString("PlayerName");
        }
        if (data.contains("UUID")) {
            uuid = data.getString("UUID");
        }
    }

    public CompoundTag getNBT() {
        if (player != null) {
            playername = player.getName().getString();
            uuid = player.getUUID().toString();
        }
        CompoundTag compound = new CompoundTag();
        dialogData.saveNBTData(compound);
        bankData.saveNBTData(compound);
        questData.saveNBTData(compound);
        transportData.saveNBTData(compound);
        factionData.saveNBTData(compound);
        mailData.saveNBTData(compound);
        compound.put("ScriptStoreddata", scriptStoreddata);
        compound.putString("PlayerName", playername);
        compound.putString("UUID", uuid);
        return compound;
    }

    // What the client needs to show quests, dialogs and factions.
    public CompoundTag getSyncNBT() {
        CompoundTag compound = new CompoundTag();
        dialogData.saveNBTData(compound);
        questData.saveNBTData(compound);
        factionData.saveNBTData(compound);
        return compound;
    }

    public void setSyncNBT(CompoundTag compound) {
        dialogData.loadNBTData(compound);
        questData.loadNBTData(compound);
        factionData.loadNBTData(compound);
    }

    public static PlayerData get(Player player) {
        PlayerData data = player.level().isClientSide ? CLIENT.get(player.getUUID()) : SERVER.get(player);
        if (data == null) {
            data = new PlayerData();
            data.player = player;
            data.playerLevel = player.experienceLevel;
            data.playername = player.getName().getString();
            data.uuid = player.getUUID().toString();
            data.scriptData = new PlayerScriptData(player);
            if (!player.level().isClientSide) {
                CompoundTag saved = loadPlayerData(data.uuid);
                if (!saved.isEmpty()) {
                    data.setNBT(player.registryAccess(), saved);
                }
            }
            if (player.level().isClientSide) {
                CLIENT.put(player.getUUID(), data);
            } else {
                SERVER.put(player, data);
            }
        } else if (data.player != player) {
            // A new client player object for the same player; the data follows it.
            data.player = player;
            data.scriptData.setPlayer(player);
        }
        return data;
    }

    // Drops the cached data of a player that left, after saving it.
    public static void unload(Player player) {
        PlayerData data = SERVER.remove(player);
        if (data != null) {
            data.save(false);
        }
        CLIENT.remove(player.getUUID());
    }
}
