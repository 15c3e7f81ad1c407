/*
 * Mixin accessor that reads the crafting menu's access field, which holds the level and position
 * the menu is bound to.
 */
package top.symebex.mixin;

import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = CraftingMenu.class, remap = false)
public interface CraftingMenuAccess {
    @Accessor("access")
    ContainerLevelAccess symebex$access();
}
