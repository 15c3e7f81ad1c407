// Stand-in for the NPC mod's FactionController: only what this project uses.
package noppes.npcs.controllers;

import java.util.HashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import noppes.npcs.controllers.data.Faction;

public class FactionController {
    public static FactionController instance = new FactionController();

    public HashMap<Integer, Faction> factions = new HashMap<>();
    private int lastUsedID = 0;

    public FactionController() {
        instance = this;
        addDefaults();
    }

    private void addDefaults() {
        factions.put(0, new Faction(0, "Friendly", 0x00DD00, 2000));
        factions.put(1, new Faction(1, "Neutral", 0xF2DD00, 1000));
        factions.put(2, new Faction(2, "Aggressive", 0xDD0000, 0));
        lastUsedID = 2;
    }

    public void load() {
        CompoundTag compound = ControllerFiles.read("factions.dat");
        if (!compound.contains("NPCFactions")) {
            return;
        }
        factions.clear();
        lastUsedID = compound.getInt("lastID");
        ListTag list = compound.getList("NPCFactions", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Faction faction = new Faction();
            faction.readNBT(list.getCompound(i));
            factions.put(faction.id, faction);
            lastUsedID = Math.max(lastUsedID, faction.id);
        }
    }

    public void save() {
        CompoundTag compound = new CompoundTag();
        compound.putInt("lastID", lastUsedID);
        ListTag list = new ListTag();
        for (Faction faction : factions.values()) {
            list.add(faction.writeNBT(new CompoundTag()));
        }
        compound.put("NPCFactions", list);
        ControllerFiles.write("factions.dat", compound);
    }

    public Faction getFaction(int id) {
        return factions.get(id);
    }

    public Faction getFirstFaction() {
        return factions.values().stream().findFirst().orElse(null);
    }

    public void saveFaction(Faction faction) {
        if (faction.id < 0) {
            faction.id = ++lastUsedID;
        }
        factions.put(faction.id, faction);
        save();
    }

    public void removeFaction(int id) {
        if (factions.remove(id) != null) {
            save();
        }
    }
}
