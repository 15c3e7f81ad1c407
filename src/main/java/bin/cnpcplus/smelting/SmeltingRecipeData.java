package bin.cnpcplus.smelting;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.controllers.data.Availability;

import top.symebex.craftingview.RecipeAvailability;

/**
 * Editable, NBT-serialised form of one smelting recipe. SmeltingRecipeParser turns it into the
 * furnace recipes it allows.
 */
public class SmeltingRecipeData {
    /** Stays -1 until assigned; the recipe ids are symebex:smelting|blasting|smoking/<id>. */
    public int id = -1;
    public String name = "";
    public ItemStack input = ItemStack.EMPTY;
    public ItemStack fuel = ItemStack.EMPTY;
    public ItemStack output = ItemStack.EMPTY;
    /** Ticks one input takes, as the furnace's cook time (vanilla default 200). */
    public float cookTime = 200.0F;
    public int experience;
    public boolean blastAllowed;
    public boolean smokerAllowed;
    /** Whether ordinary furnace fuels burn for this recipe besides its own fuel. */
    public boolean genericFuelAllowed;
    public boolean nameOnly;
    public Availability availability = new Availability();

    public CompoundTag toNBT(HolderLookup.Provider registries) {
        CompoundTag t = new CompoundTag();
        t.putInt("Id", id);
        t.putString("Name", name == null ? "" : name);
        t.put("Input", input.saveOptional(registries));
        t.put("Fuel", fuel.saveOptional(registries));
        t.put("Output", output.saveOptional(registries));
        t.putFloat("CookTime", cookTime);
        t.putInt("Experience", experience);
        t.putBoolean("Blasting", blastAllowed);
        t.putBoolean("Smoking", smokerAllowed);
        t.putBoolean("GenericFuel", genericFuelAllowed);
        t.putBoolean("NameOnly", nameOnly);
        t.put("Availability", availability.save(registries, new CompoundTag()));
        return t;
    }

    public static SmeltingRecipeData fromNBT(HolderLookup.Provider registries, CompoundTag t) {
        SmeltingRecipeData d = new SmeltingRecipeData();
        d.id = t.getInt("Id");
        d.name = t.getString("Name");
        d.input = ItemStack.parseOptional(registries, t.getCompound("Input"));
        d.fuel = ItemStack.parseOptional(registries, t.getCompound("Fuel"));
        d.output = ItemStack.parseOptional(registries, t.getCompound("Output"));
        // A tag without a cook time keeps the vanilla 200.
        if (t.contains("CookTime")) d.cookTime = t.getFloat("CookTime");
        d.experience = t.getInt("Experience");
        d.blastAllowed = t.getBoolean("Blasting");
        d.smokerAllowed = t.getBoolean("Smoking");
        d.genericFuelAllowed = t.getBoolean("GenericFuel");
        d.nameOnly = t.getBoolean("NameOnly");
        if (t.contains("Availability")) d.availability.load(registries, t.getCompound("Availability"));
        return d;
    }

    /** Deep copy: stacks and availability are copied, so edits to the copy leave this one alone. */
    public SmeltingRecipeData copy() {
        SmeltingRecipeData d = new SmeltingRecipeData();
        d.id = id;
        d.name = name;
        d.input = input.copy();
        d.fuel = fuel.copy();
        d.output = output.copy();
        d.cookTime = cookTime;
        d.experience = experience;
        d.blastAllowed = blastAllowed;
        d.smokerAllowed = smokerAllowed;
        d.genericFuelAllowed = genericFuelAllowed;
        d.nameOnly = nameOnly;
        d.availability = RecipeAvailability.copy(availability);
        return d;
    }
}
