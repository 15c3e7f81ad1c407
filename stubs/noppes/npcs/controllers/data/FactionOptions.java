// Stand-in for the NPC mod's FactionOptions: only what this project uses.
package noppes.npcs.controllers.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

// Faction points an NPC changes for the player who kills it.
public class FactionOptions {
    public boolean decreaseFactionPoints = false;
    public List<FactionOption> options = new ArrayList<>();

    public CompoundTag save(CompoundTag compound) {
        ListTag list = new ListTag();
        for (FactionOption option : options) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("Faction", option.factionId);
            tag.putInt("Points", option.points);
            list.add(tag);
        }
        compound.put("FactionPoints", list);
        compound.putBoolean("DecreaseFactionPoints", decreaseFactionPoints);
        return compound;
    }

    public void load(CompoundTag compound) {
        options = new ArrayList<>();
        ListTag list = compound.getList("FactionPoints", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            options.add(new FactionOption(tag.getInt("Faction"), tag.getInt("Points")));
        }
        decreaseFactionPoints = compound.getBoolean("DecreaseFactionPoints");
    }

    public boolean hasOptions() {
        return !options.isEmpty();
    }

    public void addPoints(Player player) {
        PlayerFactionData data = PlayerData.get(player).factionData;
        for (FactionOption option : options) {
            data.increasePoints(player, option.factionId, decreaseFactionPoints ? -option.points : option.points);
        }
    }

    public static class FactionOption {
        public int factionId;
        public int points;

        public FactionOption(int factionId, int points) {
            this.factionId = factionId;
            this.points = points;
        }
    }
}
