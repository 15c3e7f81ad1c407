// Stand-in for Minecraft's RecipeManager: only what this project uses.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// Recipes indexed by type and by id; every lookup reads the two fields afresh.
public class RecipeManager {
    private final HolderLookup.Provider registries;
    private Multimap<RecipeType<?>, RecipeHolder<?>> byType = ImmutableMultimap.of();
    private Map<ResourceLocation, RecipeHolder<?>> byName = ImmutableMap.of();
    private boolean hasErrors;

    public RecipeManager(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    /**
     * Minecraft's RecipeManager has no such constructor. This one leaves registries null, and no
     * code here reads that field.
     */
    public RecipeManager() {
        this(null);
    }

    public boolean hadErrorsLoading() {
        return hasErrors;
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return getRecipeFor(type, input, level, (RecipeHolder<T>) null);
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level, ResourceLocation lastRecipe) {
        RecipeHolder<T> last = lastRecipe == null ? null : byKeyTyped(type, lastRecipe);
        return getRecipeFor(type, input, level, last);
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level, RecipeHolder<T> lastRecipe) {
        if (input.isEmpty()) return Optional.empty();
        if (lastRecipe != null && lastRecipe.value().matches(input, level)) return Optional.of(lastRecipe);
        for (RecipeHolder<T> holder : byType(type)) {
            if (holder.value().matches(input, level)) return Optional.of(holder);
        }
        return Optional.empty();
    }

    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        return List.copyOf(byType(type));
    }

    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getRecipesFor(RecipeType<T> type, I input, Level level) {
        List<RecipeHolder<T>> found = new ArrayList<>();
        for (RecipeHolder<T> holder : byType(type)) {
            if (holder.value().matches(input, level)) found.add(holder);
        }
        found.sort(Comparator.comparing(holder -> holder.value().getResultItem(level.registryAccess()).getDescriptionId()));
        return found;
    }

    @SuppressWarnings("unchecked")
    private <I extends RecipeInput, T extends Recipe<I>> Collection<RecipeHolder<T>> byType(RecipeType<T> type) {
        return (Collection<RecipeHolder<T>>) (Collection<?>) byType.get(type);
    }

    @SuppressWarnings("unchecked")
    private <T extends Recipe<?>> RecipeHolder<T> byKeyTyped(RecipeType<T> type, ResourceLocation id) {
        RecipeHolder<?> holder = byName.get(id);
        return holder != null && holder.value().getType().equals(type) ? (RecipeHolder<T>) holder : null;
    }

    public <I extends RecipeInput, T extends Recipe<I>> NonNullList<ItemStack> getRemainingItemsFor(RecipeType<T> type, I input, Level level) {
        Optional<RecipeHolder<T>> found = getRecipeFor(type, input, level);
        if (found.isPresent()) return found.get().value().getRemainingItems(input);
        NonNullList<ItemStack> copy = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < copy.size(); i++) copy.set(i, input.getItem(i));
        return copy;
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }

    public Collection<RecipeHolder<?>> getOrderedRecipes() {
        return byType.values();
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return byType.values();
    }

    public Stream<ResourceLocation> getRecipeIds() {
        return byName.keySet().stream();
    }

    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        hasErrors = false;
        LinkedHashMultimap<RecipeType<?>, RecipeHolder<?>> types = LinkedHashMultimap.create();
        Map<ResourceLocation, RecipeHolder<?>> names = new LinkedHashMap<>();
        for (RecipeHolder<?> holder : recipes) {
            types.put(holder.value().getType(), holder);
            // Repeated ids are accepted here, unlike Minecraft, whose ImmutableMap builder throws
            // on them. byName keeps the last holder for an id, while byType, a set multimap in
            // which holders compare by id, keeps the first.
            names.put(holder.id(), holder);
        }
        this.byType = ImmutableMultimap.copyOf(types);
        this.byName = ImmutableMap.copyOf(names);
    }

    public static <I extends RecipeInput, T extends Recipe<I>> CachedCheck<I, T> createCheck(RecipeType<T> type) {
        return new CachedCheck<>() {
            private ResourceLocation lastRecipe;

            @Override
            public Optional<RecipeHolder<T>> getRecipeFor(I input, Level level) {
                Optional<RecipeHolder<T>> found = level.getRecipeManager().getRecipeFor(type, input, level, lastRecipe);
                found.ifPresent(holder -> lastRecipe = holder.id());
                return found;
            }
        };
    }

    public interface CachedCheck<I extends RecipeInput, T extends Recipe<I>> {
        Optional<RecipeHolder<T>> getRecipeFor(I input, Level level);
    }
}
