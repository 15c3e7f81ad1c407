/*
 * Mixin accessor that reads the item combiner menu's access field, which holds the level and
 * position the menu is bound to.
 */
package top.symebex.mixin;

import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ItemCombinerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = ItemCombinerMenu.class, remap = false)
public interface ItemCombinerMenuAccess {
    @Accessor("access")
    ContainerLevelAccess symebex$access();
}
