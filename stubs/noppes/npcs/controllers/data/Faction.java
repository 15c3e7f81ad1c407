// Stand-in for the NPC mod's Faction: only what this project uses.
package noppes.npcs.controllers.data;

import java.util.HashSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.entity.EntityNPCInterface;

public class Faction {
    public int id = -1;
    public String name = "";
    public int color = 0xffffff;
    public int defaultPoints = 1000;
    public int friendlyPoints = 1500;
    public int neutralPoints = 500;
    public boolean hideFaction = false;
    public boolean getsAttacked = false;
    public boolean attackedByMobs = false;
    public HashSet<Integer> attackFactions = new HashSet<>();

    public Faction() {
    }

    public Faction(int id, String name, int color, int defaultPoints) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.defaultPoints = defaultPoints;
    }

    public void readNBT(CompoundTag compound) {
        id = compound.getInt("Slot");
        name = compound.getString("Name");
        color = compound.getInt("Color");
        defaultPoints = compound.getInt("Points");
        friendlyPoints = compound.getInt("FriendlyPoints");
        neutralPoints = compound.getInt("NeutralPoints");
        hideFaction = compound.getBoolean("HideFaction");
        getsAttacked = compound.getBoolean("GetsAttacked");
        attackedByMobs = compound.getBoolean("AttackedByMobs");
        attackFactions = new HashSet<>();
        for (int faction : compound.getIntArray("AttackFactions")) {
            attackFactions.add(faction);
        }
    }

    public CompoundTag writeNBT(CompoundTag compound) {
        compound.putInt("Slot", id);
        compound.putString("Name", name);
        compound.putInt("Color", color);
        compound.putInt("Points", defaultPoints);
        compound.putInt("FriendlyPoints", friendlyPoints);
        compound.putInt("NeutralPoints", neutralPoints);
        compound.putBoolean("HideFaction", hideFaction);
        compound.putBoolean("GetsAttacked", getsAttacked);
        compound.putBoolean("AttackedByMobs", attackedByMobs);
        compound.putIntArray("AttackFactions", attackFactions.stream().mapToInt(Integer::intValue).toArray());
        return compound;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isFriendlyToPlayer(Player player) {
        return PlayerData.get(player).factionData.getPoints(player, id) >= friendlyPoints;
    }

    public boolean isAggressiveToPlayer(Player player) {
        return PlayerData.get(player).factionData.getPoints(player, id) < neutralPoints;
    }

    public boolean isAggressiveToNpc(EntityNPCInterface npc) {
        return attackFactions.contains(npc.getFactionId());
    }

    public boolean isNeutralToPlayer(Player player) {
        int points = PlayerData.get(player).factionData.getPoints(player, id);
        return points >= neutralPoints && points < friendlyPoints;
    }
}
