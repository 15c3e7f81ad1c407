/*
 * Accessor mixin: casting a furnace block entity to this interface returns its recipesUsed map,
 * which holds an int count per recipe ResourceLocation.
 */
package top.symebex.mixin;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the furnace's per-recipe usage counters.
 */
@Mixin(value = AbstractFurnaceBlockEntity.class, remap = false)
public interface AbstractFurnaceBlockEntityAccess {

    @Accessor("recipesUsed")
    Object2IntOpenHashMap<ResourceLocation> symebex$getRecipesUsed();
}
