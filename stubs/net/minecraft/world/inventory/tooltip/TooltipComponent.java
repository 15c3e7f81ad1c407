// Stand-in for Minecraft's TooltipComponent: only what this project uses.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
