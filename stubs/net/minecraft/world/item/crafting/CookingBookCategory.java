// Stand-in for Minecraft's CookingBookCategory: only what this project uses.
package net.minecraft.world.item.crafting;

public enum CookingBookCategory {
    FOOD,
    BLOCKS,
    MISC
}
