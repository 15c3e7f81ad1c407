// Stand-in for the NPC mod's RecipeCarpentry: only what this project uses.
package noppes.npcs.controllers.data;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;

public class RecipeCarpentry extends ShapedRecipe {
    public int id = -1;
    public String name = "";
    public boolean isGlobal = false;
    public boolean ignoreDamage = false;
    public Availability availability = new Availability();
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> pattern;
    private final ItemStack result;

    public RecipeCarpentry(int width, int height, NonNullList<Ingredient> ingredients, ItemStack result) {
        super("", CraftingBookCategory.MISC, new ShapedRecipePattern(width, height, ingredients, Optional.empty()), result);
        this.width = width;
        this.height = height;
        this.pattern = ingredients;
        this.result = result;
    }

    public ItemStack getResult() {
        return result;
    }

    // True when the pattern fits somewhere in the grid and every other slot is empty.
    public boolean matchesGrid(CraftingContainer grid) {
        for (int x = 0; x <= grid.getWidth() - width; x++) {
            for (int y = 0; y <= grid.getHeight() - height; y++) {
                if (matchesAt(grid, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchesAt(CraftingContainer grid, int offsetX, int offsetY) {
        for (int x = 0; x < grid.getWidth(); x++) {
            for (int y = 0; y < grid.getHeight(); y++) {
                int px = x - offsetX;
                int py = y - offsetY;
                Ingredient ingredient = px >= 0 && py >= 0 && px < width && py < height
                    ? pattern.get(px + py * width) : Ingredient.EMPTY;
                ItemStack stack = grid.getItem(x + y * grid.getWidth());
                if (ingredient.isEmpty() ? !stack.isEmpty() : !ingredient.test(stack)) {
                    return false;
                }
            }
        }
        return true;
    }

    public CompoundTag writeNBT(HolderLookup.Provider registries) {
        CompoundTag compound = new CompoundTag();
        compound.putInt("ID", id);
        compound.putString("Name", name);
        compound.putBoolean("Global", isGlobal);
        compound.putBoolean("IgnoreDamage", ignoreDamage);
        compound.putInt("Width", width);
        compound.putInt("Height", height);
        compound.put("Item", result.saveOptional(registries));
        ListTag list = new ListTag();
        for (int i = 0; i < pattern.size(); i++) {
            ItemStack[] items = pattern.get(i).getItems();
            if (items.length == 0) {
                continue;
            }
            CompoundTag slot = new CompoundTag();
            slot.putInt("Slot", i);
            slot.put("Item", items[0].saveOptional(registries));
            list.add(slot);
        }
        compound.put("Materials", list);
        compound.put("Availability", availability.save(registries, new CompoundTag()));
        return compound;
    }

    public static RecipeCarpentry load(CompoundTag compound, HolderLookup.Provider registries) {
        int width = compound.getInt("Width");
        int height = compound.getInt("Height");
        NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
        ListTag list = compound.getList("Materials", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag slot = list.getCompound(i);
            int index = slot.getInt("Slot");
            ItemStack stack = ItemStack.parseOptional(registries, slot.getCompound("Item"));
            if (index >= 0 && index < ingredients.size() && !stack.isEmpty()) {
                ingredients.set(index, Ingredient.of(stack));
            }
        }
        RecipeCarpentry recipe = new RecipeCarpentry(width, height, ingredients,
            ItemStack.parseOptional(registries, compound.getCompound("Item")));
        recipe.id = compound.getInt("ID");
        recipe.name = compound.getString("Name");
        recipe.isGlobal = compound.getBoolean("Global");
        recipe.ignoreDamage = compound.getBoolean("IgnoreDamage");
        recipe.availability.load(registries, compound.getCompound("Availability"));
        return recipe;
    }
}
