// Stand-in for the NPC mod's PlayerFactionData: only what this project uses.
package noppes.npcs.controllers.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.controllers.FactionController;

public class PlayerFactionData {
    // Faction id -> this player's points with it.
    public HashMap<Integer, Integer> factionData = new HashMap<>();

    public void loadNBTData(CompoundTag compound) {
        HashMap<Integer, Integer> map = new HashMap<>();
        ListTag list = compound.getList("FactionData", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            map.put(tag.getInt("Faction"), tag.getInt("Points"));
        }
        factionData = map;
    }

    public void saveNBTData(CompoundTag compound) {
        ListTag list = new ListTag();
        for (Map.Entry<Integer, Integer> entry : factionData.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("Faction", entry.getKey());
            tag.putInt("Points", entry.getValue());
            list.add(tag);
        }
        compound.put("FactionData", list);
    }

    // Points with a faction; a faction never met starts at its default points.
    public int getPoints(Player player, int factionId) {
        Integer points = factionData.get(factionId);
        if (points != null) {
            return points;
        }
        Faction faction = FactionController.instance == null ? null : FactionController.instance.getFaction(factionId);
        int start = faction == null ? 0 : faction.defaultPoints;
        factionData.put(factionId, start);
        return start;
    }

    public void increasePoints(Player player, int factionId, int points) {
        int current = getPoints(player, factionId);
        factionData.put(factionId, current + points);
    }
}
