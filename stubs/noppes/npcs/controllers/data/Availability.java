// Stand-in for the NPC mod's Availability: only what this project uses.
package noppes.npcs.controllers.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

public class Availability {
    // Quest conditions: 1 finished, 2 not finished, 3 active, 4 not active.
    public static final int QUEST_FINISHED = 1;
    public static final int QUEST_NOT_FINISHED = 2;
    public static final int QUEST_ACTIVE = 3;
    public static final int QUEST_NOT_ACTIVE = 4;
    // Dialog conditions: 1 read, 2 not read.
    public static final int DIALOG_READ = 1;
    public static final int DIALOG_NOT_READ = 2;

    public HashMap<Integer, Integer> quests = new HashMap<>();
    public HashMap<Integer, Integer> dialogs = new HashMap<>();
    // Faction id -> minimum points the player must have.
    public HashMap<Integer, Integer> factions = new HashMap<>();
    // 0 always, 1 only by day, 2 only by night.
    public int daytime = 0;
    public int minPlayerLevel = 0;

    public CompoundTag save(HolderLookup.Provider registries, CompoundTag compound) {
        compound.put("AvailabilityQuests", saveMap(quests));
        compound.put("AvailabilityDialogs", saveMap(dialogs));
        compound.put("AvailabilityFactions", saveMap(factions));
        compound.putInt("AvailabilityDayTime", daytime);
        compound.putInt("AvailabilityMinPlayerLevel", minPlayerLevel);
        return compound;
    }

    public void load(HolderLookup.Provider registries, CompoundTag compound) {
        quests = loadMap(compound.getList("AvailabilityQuests", Tag.TAG_COMPOUND));
        dialogs = loadMap(compound.getList("AvailabilityDialogs", Tag.TAG_COMPOUND));
        factions = loadMap(compound.getList("AvailabilityFactions", Tag.TAG_COMPOUND));
        daytime = compound.getInt("AvailabilityDayTime");
        minPlayerLevel = compound.getInt("AvailabilityMinPlayerLevel");
    }

    private static ListTag saveMap(Map<Integer, Integer> map) {
        ListTag list = new ListTag();
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("Id", entry.getKey());
            tag.putInt("Value", entry.getValue());
            list.add(tag);
        }
        return list;
    }

    private static HashMap<Integer, Integer> loadMap(ListTag list) {
        HashMap<Integer, Integer> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            map.put(tag.getInt("Id"), tag.getInt("Value"));
        }
        return map;
    }

    public boolean hasOptions() {
        return !quests.isEmpty() || !dialogs.isEmpty() || !factions.isEmpty() || daytime != 0 || minPlayerLevel > 0;
    }

    public boolean isAvailable(Player player) {
        if (daytime != 0) {
            long time = player.level().getDayTime() % 24000;
            boolean day = time < 12000;
            if (daytime == 1 != day) {
                return false;
            }
        }
        if (player.experienceLevel < minPlayerLevel) {
            return false;
        }
        PlayerData data = PlayerData.get(player);
        for (Map.Entry<Integer, Integer> entry : quests.entrySet()) {
            int id = entry.getKey();
            boolean finished = data.questData.finishedQuests.containsKey(id);
            boolean active = data.questData.activeQuests.containsKey(id);
            boolean ok = switch (entry.getValue()) {
                case QUEST_FINISHED -> finished;
                case QUEST_NOT_FINISHED -> !finished;
                case QUEST_ACTIVE -> active;
                case QUEST_NOT_ACTIVE -> !active;
                default -> true;
            };
            if (!ok) {
                return false;
            }
        }
        for (Map.Entry<Integer, Integer> entry : dialogs.entrySet()) {
            boolean read = data.dialogData.dialogsRead.contains(entry.getKey());
            if (entry.getValue() == DIALOG_READ && !read || entry.getValue() == DIALOG_NOT_READ && read) {
                return false;
            }
        }
        for (Map.Entry<Integer, Integer> entry : factions.entrySet()) {
            if (data.factionData.getPoints(player, entry.getKey()) < entry.getValue()) {
                return false;
            }
        }
        return true;
    }
}
