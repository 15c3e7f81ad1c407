// Stand-in for the NPC mod's RoleFollower: only what this project uses.
package noppes.npcs.roles;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.NpcMiscInventory;
import noppes.npcs.controllers.data.Line;
import noppes.npcs.entity.EntityNPCInterface;

public class RoleFollower extends RoleInterface {
    private String ownerUUID;
    public boolean isFollowing = true;
    public int daysHired;
    public long hiredTime;
    public NpcMiscInventory rates = new NpcMiscInventory(3);
    public NpcMiscInventory inventory = new NpcMiscInventory(3);
    public String dialogHire = "";
    public String dialogFarewell = "";
    public boolean disableGui;
    public boolean infiniteDays;
    public boolean refuseSoulStone;
    public Player owner;

    public RoleFollower(EntityNPCInterface npc) {
        super(npc, 2);
    }

    @Override
    public CompoundTag save(CompoundTag compound) {
        compound.putInt("MercenaryDaysHired", daysHired);
        compound.putLong("MercenaryHiredTime", hiredTime);
        compound.putString("MercenaryDialogHired", dialogHire);
        compound.putString("MercenaryDialogFarewell", dialogFarewell);
        if (hasOwner()) {
            compound.putString("MercenaryOwner", ownerUUID);
        }
        compound.put("MercenaryDayRates", rates.getToNBT(npc.registryAccess()));
        compound.put("MercenaryInv", inventory.getToNBT(npc.registryAccess()));
        compound.putBoolean("MercenaryIsFollowing", isFollowing);
        compound.putBoolean("MercenaryDisableGui", disableGui);
        compound.putBoolean("MercenaryInfiniteDays", infiniteDays);
        compound.putBoolean("MercenaryRefuseSoulstone", refuseSoulStone);
        return compound;
    }

    @Override
    public void load(CompoundTag compound) {
        ownerUUID = compound.contains("MercenaryOwner") ? compound.getString("MercenaryOwner") : null;
        daysHired = compound.getInt("MercenaryDaysHired");
        hiredTime = compound.getLong("MercenaryHiredTime");
        dialogHire = compound.getString("MercenaryDialogHired");
        dialogFarewell = compound.getString("MercenaryDialogFarewell");
        rates.setFromNBT(npc.registryAccess(), compound.getCompound("MercenaryDayRates"));
        inventory.setFromNBT(npc.registryAccess(), compound.getCompound("MercenaryInv"));
        isFollowing = !compound.contains("MercenaryIsFollowing") || compound.getBoolean("MercenaryIsFollowing");
        disableGui = compound.getBoolean("MercenaryDisableGui");
        infiniteDays = compound.getBoolean("MercenaryInfiniteDays");
        refuseSoulStone = compound.getBoolean("MercenaryRefuseSoulstone");
    }

    // Checks the contract: when it ran out the follower says farewell and is free again.
    @Override
    public boolean aiShouldExecute() {
        owner = getOwner();
        if (!infiniteDays && owner != null && getDays() <= 0) {
            npc.say(owner, new Line(dialogFarewell));
            killed();
        }
        return false;
    }

    public Player getOwner() {
        if (ownerUUID == null || ownerUUID.isEmpty() || npc.level() == null) {
            return null;
        }
        try {
            return npc.level().getPlayerByUUID(UUID.fromString(ownerUUID));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean hasOwner() {
        return ownerUUID != null && !ownerUUID.isEmpty() && (infiniteDays || daysHired > 0);
    }

    public void setOwner(Player player) {
        ownerUUID = player.getUUID().toString();
        hiredTime = npc.level().getGameTime();
        isFollowing = true;
    }

    public int getDays() {
        if (infiniteDays) {
            return 100;
        }
        if (daysHired <= 0) {
            return 0;
        }
        int days = (int) ((npc.level().getGameTime() - hiredTime) / 24000);
        return daysHired - days;
    }

    public void addDays(int days) {
        daysHired = days + getDays();
        hiredTime = npc.level().getGameTime();
    }

    public boolean isFollowing() {
        return isFollowing && hasOwner();
    }

    @Override
    public void killed() {
        ownerUUID = null;
        daysHired = 0;
        hiredTime = 0;
        isFollowing = true;
    }

    @Override
    public void reset() {
        killed();
    }

    @Override
    public boolean defendOwner() {
        return isFollowing() && npc.job.getType() == 3;
    }
}
