// Stand-in for Minecraft's PotionBrewing: only what this project uses.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

// Which items hold potions and which ingredient turns one container item into another.
public class PotionBrewing {
    public static final PotionBrewing EMPTY = new PotionBrewing(List.of(Items.POTION, Items.SPLASH_POTION, Items.LINGERING_POTION), List.of());
    private final List<Item> containers;
    /**
     * Only container recipes exist here; the game's brewing also has potion recipes, which
     * isIngredient, hasMix and mix consult as well.
     */
    private final List<Mix> containerMixes;

    PotionBrewing(List<Item> containers, List<Mix> containerMixes) {
        this.containers = containers;
        this.containerMixes = containerMixes;
    }

    public boolean isIngredient(ItemStack stack) {
        return isContainerIngredient(stack);
    }

    public boolean isContainer(ItemStack stack) {
        for (Item item : containers) {
            if (stack.is(item)) return true;
        }
        return false;
    }

    public boolean isContainerIngredient(ItemStack stack) {
        for (Mix mix : containerMixes) {
            if (stack.is(mix.ingredient())) return true;
        }
        return false;
    }

    public boolean hasMix(ItemStack input, ItemStack ingredient) {
        if (!isContainer(input)) return false;
        for (Mix mix : containerMixes) {
            if (input.is(mix.from()) && ingredient.is(mix.ingredient())) return true;
        }
        return false;
    }

    public ItemStack mix(ItemStack ingredient, ItemStack potion) {
        if (potion.isEmpty()) return potion;
        for (Mix mix : containerMixes) {
            if (potion.is(mix.from()) && ingredient.is(mix.ingredient())) return potion.transmuteCopy(mix.to(), potion.getCount());
        }
        return potion;
    }

    public record Mix(Item from, Item ingredient, Item to) {
    }

    public static class Builder {
        private final List<Item> containers = new ArrayList<>();
        private final List<Mix> containerMixes = new ArrayList<>();

        public void addContainer(Item item) {
            containers.add(item);
        }

        public void addContainerRecipe(Item from, Item ingredient, Item to) {
            containerMixes.add(new Mix(from, ingredient, to));
        }

        public PotionBrewing build() {
            return new PotionBrewing(List.copyOf(containers), List.copyOf(containerMixes));
        }
    }
}
