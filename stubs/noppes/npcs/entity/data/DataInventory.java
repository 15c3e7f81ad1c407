// Stand-in for the NPC mod's DataInventory: only what this project uses.
package noppes.npcs.entity.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import noppes.npcs.NBTTags;
import noppes.npcs.entity.EntityNPCInterface;

// The npc's armor (slots 0-3: head, chest, legs, feet) and weapons (0 main, 1 projectile, 2 off hand).
public class DataInventory {
    private final EntityNPCInterface npc;
    public Map<Integer, ItemStack> armor = new HashMap<>();
    public Map<Integer, ItemStack> weapons = new HashMap<>();
    public int minExp;
    public int maxExp;
    public int lootMode;

    public DataInventory(EntityNPCInterface npc) {
        this.npc = npc;
    }

    public CompoundTag saveArmor() {
        return NBTTags.nbtItemStackList(npc.registryAccess(), armor);
    }

    public CompoundTag saveWeapons() {
        return NBTTags.nbtItemStackList(npc.registryAccess(), weapons);
    }

    public void loadArmor(CompoundTag compound) {
        armor = NBTTags.getItemStackList(npc.registryAccess(), compound);
    }

    public void loadWeapons(CompoundTag compound) {
        weapons = NBTTags.getItemStackList(npc.registryAccess(), compound);
    }

    public CompoundTag save(CompoundTag compound) {
        compound.putInt("MinExp", minExp);
        compound.putInt("MaxExp", maxExp);
        compound.put("NpcInv", saveArmor());
        compound.put("Weapons", saveWeapons());
        compound.putInt("LootMode", lootMode);
        return compound;
    }

    public void load(CompoundTag compound) {
        minExp = compound.getInt("MinExp");
        maxExp = compound.getInt("MaxExp");
        loadArmor(compound.getCompound("NpcInv"));
        loadWeapons(compound.getCompound("Weapons"));
        lootMode = compound.getInt("LootMode");
    }

    public ItemStack getArmor(int slot) {
        return armor.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setArmor(int slot, ItemStack stack) {
        armor.put(slot, stack == null ? ItemStack.EMPTY : stack);
        npc.updateClient = true;
    }

    public ItemStack getWeapon(int slot) {
        return weapons.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setWeapon(int slot, ItemStack stack) {
        weapons.put(slot, stack == null ? ItemStack.EMPTY : stack);
        npc.updateClient = true;
    }
}
