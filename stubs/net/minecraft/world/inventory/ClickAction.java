// Stand-in for Minecraft's ClickAction: only what this project uses.
package net.minecraft.world.inventory;

public enum ClickAction {
    PRIMARY,
    SECONDARY
}
