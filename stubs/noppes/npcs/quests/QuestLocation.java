// Stand-in for the NPC mod's QuestLocation: only what this project uses.
package noppes.npcs.quests;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.api.handler.data.IQuestObjective;
import noppes.npcs.controllers.data.QuestData;

// Up to three named places to find; found flags are kept in the quest data.
public class QuestLocation extends QuestInterface {
    public String location = "";
    public String location2 = "";
    public String location3 = "";

    @Override
    public void readAdditionalSaveData(HolderLookup.Provider registries, CompoundTag compound) {
        location = compound.getString("QuestLocation");
        location2 = compound.getString("QuestLocation2");
        location3 = compound.getString("QuestLocation3");
    }

    @Override
    public void addAdditionalSaveData(HolderLookup.Provider registries, CompoundTag compound) {
        compound.putString("QuestLocation", location);
        compound.putString("QuestLocation2", location2);
        compound.putString("QuestLocation3", location3);
    }

    public boolean getFound(QuestData data, int number) {
        return data.extraData.getBoolean(number == 1 ? "LocationFound" : "Location" + number + "Found");
    }

    public boolean setFound(QuestData data, String name) {
        String[] names = {location, location2, location3};
        for (int i = 0; i < 3; i++) {
            if (!names[i].isEmpty() && names[i].equalsIgnoreCase(name) && !getFound(data, i + 1)) {
                data.extraData.putBoolean(i == 0 ? "LocationFound" : "Location" + (i + 1) + "Found", true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isCompleted(Player player) {
        QuestData data = activeData(player);
        if (data == null) {
            return false;
        }
        String[] names = {location, location2, location3};
        for (int i = 0; i < 3; i++) {
            if (!names[i].isEmpty() && !getFound(data, i + 1)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void handleComplete(Player player) {
    }

    @Override
    public IQuestObjective[] getObjectives(Player player) {
        QuestData data = activeData(player);
        String[] names = {location, location2, location3};
        List<IQuestObjective> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            if (!names[i].isEmpty()) {
                list.add(new CountObjective(names[i], data != null && getFound(data, i + 1) ? 1 : 0, 1));
            }
        }
        return list.toArray(new IQuestObjective[0]);
    }
}
