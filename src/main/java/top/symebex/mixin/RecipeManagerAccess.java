/*
 * Mixin accessors on RecipeManager for its byType index (recipes grouped by type) and its byName
 * index (recipe by id). Each index has a getter and a setter, so RecipeIndexUpdates can read and
 * swap it.
 */
package top.symebex.mixin;

import com.google.common.collect.Multimap;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * The recipe manager's two indexes, read and replaced by RecipeIndexUpdates.
 */
@Mixin(value = RecipeManager.class, remap = false)
public interface RecipeManagerAccess {
    @Accessor("byType")
    Multimap<RecipeType<?>, RecipeHolder<?>> symebex$getByType();

    @Mutable
    @Accessor("byType")
    void symebex$setByType(Multimap<RecipeType<?>, RecipeHolder<?>> byType);

    @Accessor("byName")
    Map<ResourceLocation, RecipeHolder<?>> symebex$getByName();

    @Mutable
    @Accessor("byName")
    void symebex$setByName(Map<ResourceLocation, RecipeHolder<?>> byName);
}
