/*
 * Holds one editable smithing recipe: id, name, the nameOnly and shapeless flags, availability and
 * four stacks. toNBT and fromNBT round-trip it through a compound tag, copy gives an instance with
 * its own stacks, and SmithingRecipeParser turns the data into a CustomSmithingRecipe.
 */
package top.symebex.smithing;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.controllers.data.Availability;

import top.symebex.craftingview.RecipeAvailability;

public class SmithingRecipeData {

    public Availability availability = new Availability();

    /**
     * Stays -1 until assigned. The id becomes the recipe id symebex:smithing/<id>.
     */
    public int id = -1;
    public boolean shapeless;
    public String name = "";
    public ItemStack template = ItemStack.EMPTY;
    public ItemStack base = ItemStack.EMPTY;
    public ItemStack addition = ItemStack.EMPTY;
    public ItemStack result = ItemStack.EMPTY;

    public boolean nameOnly = false;

    public CompoundTag toNBT(HolderLookup.Provider registries) {
        CompoundTag t = new CompoundTag();
        t.putInt("Id", id);
        // A null name is stored as an empty string, so the tag always has a Name entry.
        t.putString("Name", name == null ? "" : name);
        t.putBoolean("NameOnly", nameOnly);
        t.putBoolean("SymeBexShapeless", shapeless);
        t.put("Availability", availability.save(registries, new CompoundTag()));
        // An empty stack saves as an empty compound, which parseOptional turns back into an empty
        // stack.
        t.put("Template", template.saveOptional(registries));
        t.put("Base", base.saveOptional(registries));
        t.put("Addition", addition.saveOptional(registries));
        t.put("Result", result.saveOptional(registries));
        return t;
    }

    public static SmithingRecipeData fromNBT(HolderLookup.Provider registries, CompoundTag t) {
        SmithingRecipeData d = new SmithingRecipeData();
        // A null tag yields all defaults, including id -1.
        if (t == null) return d;
        d.id = t.getInt("Id");
        // A missing key reads as false, 0 or "". A tag without SymeBexShapeless loads as an
        // ordered recipe.
        d.shapeless = t.getBoolean("SymeBexShapeless");
        d.name = t.getString("Name");
        d.nameOnly = t.getBoolean("NameOnly");
        // Without this key, the fresh default availability is kept.
        if (t.contains("Availability")) {
            d.availability.load(registries, t.getCompound("Availability"));
        }
        // A missing key gives an empty compound, so that stack loads as empty.
        d.template = ItemStack.parseOptional(registries, t.getCompound("Template"));
        d.base = ItemStack.parseOptional(registries, t.getCompound("Base"));
        d.addition = ItemStack.parseOptional(registries, t.getCompound("Addition"));
        d.result = ItemStack.parseOptional(registries, t.getCompound("Result"));
        return d;
    }

    public SmithingRecipeData copy() {
        SmithingRecipeData d = new SmithingRecipeData();
        d.id = id;
        d.name = name;
        d.nameOnly = nameOnly;
        d.shapeless = shapeless;
        d.availability = RecipeAvailability.copy(availability);
        // Stacks are copied so that edits to the copy leave this instance's items unchanged; name
        // is a String and can be shared.
        d.template = template.copy();
        d.base = base.copy();
        d.addition = addition.copy();
        d.result = result.copy();
        return d;
    }
}
