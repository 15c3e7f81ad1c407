// Stand-in for the NPC mod's RoleTrader: only what this project uses.
package noppes.npcs.roles;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import noppes.npcs.NpcMiscInventory;
import noppes.npcs.entity.EntityNPCInterface;

// 18 trades: sold item i is paid with currency slots i and i + 18.
public class RoleTrader extends RoleInterface {
    public String marketName = "";
    public NpcMiscInventory inventoryCurrency = new NpcMiscInventory(36);
    public NpcMiscInventory inventorySold = new NpcMiscInventory(18);
    public boolean ignoreDamage;
    public boolean ignoreNBT;
    public boolean toSave;

    public RoleTrader(EntityNPCInterface npc) {
        super(npc, 1);
    }

    @Override
    public CompoundTag save(CompoundTag compound) {
        compound.putString("TraderMarket", marketName);
        writeNBT(compound);
        return compound;
    }

    @Override
    public void load(CompoundTag compound) {
        marketName = compound.getString("TraderMarket");
        readNBT(compound);
    }

    public CompoundTag writeNBT(CompoundTag compound) {
        compound.put("TraderCurrency", inventoryCurrency.getToNBT(npc.registryAccess()));
        compound.put("TraderSold", inventorySold.getToNBT(npc.registryAccess()));
        compound.putBoolean("TraderIgnoreDamage", ignoreDamage);
        compound.putBoolean("TraderIgnoreNBT", ignoreNBT);
        return compound;
    }

    public void readNBT(CompoundTag compound) {
        inventoryCurrency.setFromNBT(npc.registryAccess(), compound.getCompound("TraderCurrency"));
        inventorySold.setFromNBT(npc.registryAccess(), compound.getCompound("TraderSold"));
        ignoreDamage = compound.getBoolean("TraderIgnoreDamage");
        ignoreNBT = compound.getBoolean("TraderIgnoreNBT");
    }

    public boolean hasCurrency(int slot) {
        return !inventoryCurrency.getItem(slot).isEmpty() || !inventoryCurrency.getItem(slot + 18).isEmpty();
    }

    public ItemStack getSold(int slot) {
        return inventorySold.getItem(slot);
    }
}
