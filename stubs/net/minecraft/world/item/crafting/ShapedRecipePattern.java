// Stand-in for Minecraft's ShapedRecipePattern: only what this project uses.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.NonNullList;

public final class ShapedRecipePattern {
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final Optional<Data> data;
    private final int ingredientCount;
    private final boolean symmetrical;

    public ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients, Optional<Data> data) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.data = data;
        int count = 0;
        for (Ingredient ingredient : ingredients) {
            if (!ingredient.isEmpty()) count++;
        }
        this.ingredientCount = count;
        boolean sym = true;
        for (int y = 0; y < height && sym; y++) {
            for (int x = 0; x < width / 2; x++) {
                if (!ingredients.get(x + y * width).equals(ingredients.get(width - 1 - x + y * width))) {
                    sym = false;
                    break;
                }
            }
        }
        this.symmetrical = sym;
    }

    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... pattern) {
        return of(key, List.of(pattern));
    }

    /**
     * Minecraft trims blank outer rows and columns and fails on uneven rows and on undefined or
     * unused symbols. This keeps the grid untrimmed and turns an undefined symbol into an empty
     * slot. Since inputs are trimmed, rows "X " and "  " give a 2×2 pattern that a lone item's 1×1
     * input never matches.
     */
    public static ShapedRecipePattern of(Map<Character, Ingredient> key, List<String> pattern) {
        int height = pattern.size();
        int width = height == 0 ? 0 : pattern.get(0).length();
        NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
        for (int y = 0; y < height; y++) {
            String row = pattern.get(y);
            for (int x = 0; x < width; x++) {
                char c = row.charAt(x);
                ingredients.set(x + y * width, c == ' ' ? Ingredient.EMPTY : key.getOrDefault(c, Ingredient.EMPTY));
            }
        }
        return new ShapedRecipePattern(width, height, ingredients, Optional.of(new Data(key, pattern)));
    }

    public boolean matches(CraftingInput input) {
        if (input.ingredientCount() != ingredientCount) return false;
        if (input.width() == width && input.height() == height) {
            if (!symmetrical && matches(input, true)) return true;
            return matches(input, false);
        }
        return false;
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient ingredient = mirrored ? ingredients.get(width - x - 1 + y * width) : ingredients.get(x + y * width);
                if (!ingredient.test(input.getItem(x, y))) return false;
            }
        }
        return true;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public NonNullList<Ingredient> ingredients() {
        return ingredients;
    }

    public Optional<Data> data() {
        return data;
    }

    public record Data(Map<Character, Ingredient> key, List<String> pattern) {
    }
}
