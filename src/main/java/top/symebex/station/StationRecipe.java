/*
 * Holds one station template: metadata (id, name, match flags, time, experience, availability)
 * plus four input and three output stacks. NBT handling comes in two layers, so metadata can
 * travel apart from the items, as Sync's codec does. Matching helpers compare real stacks with the
 * template, either fully or by item and display name. matchSlots works in an ordered mode or a
 * shapeless mode that lets the stacks be permuted.
 */
package top.symebex.station;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.RecipeMatcher;

import noppes.npcs.controllers.data.Availability;

import top.symebex.craftingview.RecipeAvailability;

/** One server-owned vanilla station template. */
public final class StationRecipe {
    /**
     * -1 marks a recipe that has not yet been given a catalogue id.
     */
    public int id = -1;
    public String name = "new";
    /**
     * When set, matches compares item and display name instead of full components.
     */
    public boolean nameOnly;
    public boolean shapeless;
    public int time = 200;
    public int experience;
    public Availability availability = new Availability();
    /**
     * When a four-stack array is matched, index 3 is the brewing ingredient and 0–2 are the
     * bottles.
     */
    public final ItemStack[] inputs = {
        ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY
    };
    public final ItemStack[] outputs = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};

    /**
     * Writes metadata only; save adds the item stacks.
     */
    public CompoundTag saveMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Id", id);
        tag.putString("Name", name);
        tag.putBoolean("NameOnly", nameOnly);
        tag.putBoolean("Shapeless", shapeless);
        tag.putInt("Time", time);
        tag.putInt("Experience", experience);
        tag.put("Availability", availability.save(registries, new CompoundTag()));
        return tag;
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = saveMetadata(registries);
        for (int i = 0; i < inputs.length; ++i) tag.put("Input" + i, inputs[i].saveOptional(registries));
        for (int i = 0; i < outputs.length; ++i) tag.put("Output" + i, outputs[i].saveOptional(registries));
        return tag;
    }

    public static StationRecipe readMetadata(CompoundTag tag, HolderLookup.Provider registries) {
        StationRecipe recipe = new StationRecipe();
        recipe.id = tag.getInt("Id");
        recipe.name = tag.getString("Name");
        recipe.nameOnly = tag.getBoolean("NameOnly");
        recipe.shapeless = tag.getBoolean("Shapeless");
        // Time is clamped to 1–100,000, so a missing or zero value becomes 1 and 500,000 becomes
        // 100,000.
        recipe.time = Math.max(1, Math.min(100_000, tag.getInt("Time")));
        // Experience is clamped to ±32,767.
        recipe.experience = Math.max(-Short.MAX_VALUE, Math.min(Short.MAX_VALUE, tag.getInt("Experience")));
        if (tag.contains("Availability")) recipe.availability.load(registries, tag.getCompound("Availability"));
        return recipe;
    }

    public static StationRecipe read(CompoundTag tag, HolderLookup.Provider registries) {
        StationRecipe recipe = readMetadata(tag, registries);
        // A missing key yields an empty compound, which parses to an empty stack.
        for (int i = 0; i < recipe.inputs.length; ++i) recipe.inputs[i] = ItemStack.parseOptional(registries, tag.getCompound("Input" + i));
        for (int i = 0; i < recipe.outputs.length; ++i) recipe.outputs[i] = ItemStack.parseOptional(registries, tag.getCompound("Output" + i));
        return recipe;
    }

    /**
     * Deep copy: stacks are copied and availability is duplicated through RecipeAvailability.copy,
     * so edits to the copy don't reach the original.
     */
    public StationRecipe copy() {
        StationRecipe copy = new StationRecipe();
        copy.id = id;
        copy.name = name;
        copy.nameOnly = nameOnly;
        copy.time = time;
        copy.experience = experience;
        copy.shapeless = shapeless;
        copy.availability = RecipeAvailability.copy(availability);
        for (int i = 0; i < inputs.length; ++i) copy.inputs[i] = inputs[i].copy();
        for (int i = 0; i < outputs.length; ++i) copy.outputs[i] = outputs[i].copy();
        return copy;
    }

    /**
     * An empty template only accepts an empty stack; otherwise the item must match and the count
     * must be at least the template's, so 5 iron satisfies a template of 2.
     */
    public static boolean matches(ItemStack actual, ItemStack template, boolean nameOnly) {
        if (template.isEmpty()) return actual.isEmpty();
        return !actual.isEmpty() && actual.getItem() == template.getItem()
            && actual.getCount() >= template.getCount()
            && (nameOnly ? actual.getHoverName().getString().equals(template.getHoverName().getString())
                : ItemStack.isSameItemSameComponents(actual, template));
    }

    public boolean matchesInputs(ItemStack[] actual) {
        return matchSlots(actual) != null;
    }

    /** Returns a slot mapping between the given stacks and the template inputs, or null if they don't fit. */
    public int[] matchSlots(ItemStack[] actual) {
        // A four-stack array is treated as a brewing stand: the ingredient at index 3 must match
        // in place and only the three bottles can be permuted; other lengths compare every slot.
        boolean brewing = actual.length == 4;
        int movable = brewing ? 3 : actual.length;
        if (brewing && !matches(actual[3], inputs[3], nameOnly)) return null;
        if (shapeless && movable > 1) {
            ArrayList<Predicate<ItemStack>> required = new ArrayList<>(movable);
            for (int i = 0; i < movable; ++i) {
                ItemStack input = inputs[i];
                // In brewing, a bottle must have exactly the template count, not just at least
                // that many.
                required.add(stack -> (!brewing || stack.getCount() == input.getCount())
                    && matches(stack, input, nameOnly));
            }
            // NeoForge's matcher prevents one inventory stack from satisfying several recipe inputs.
            return RecipeMatcher.findMatches(Arrays.asList(actual).subList(0, movable), required);
        }
        // The ordered path maps slot i to input i; bottles need the exact count while other
        // stations accept larger stacks.
        int[] slots = new int[movable];
        for (int i = 0; i < movable; ++i) {
            if (brewing && actual[i].getCount() != inputs[i].getCount()
                || !matches(actual[i], inputs[i], nameOnly)) return null;
            slots[i] = i;
        }
        return slots;
    }
}
