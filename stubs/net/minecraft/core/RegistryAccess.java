// Stand-in for Minecraft's RegistryAccess: only what this project uses.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    // No registries at all; fromRegistryOfRegistries(BuiltInRegistries.REGISTRY) gives the built-in ones.
    Frozen EMPTY = new Frozen() {
        @Override
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.empty();
        }
    };

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(RegistryAccess::asLookup);
    }

    /**
     * Delegates to this access on every call, so registries are neither copied nor frozen, unlike
     * the game, whose freeze snapshots the registries and freezes each one.
     */
    default RegistryAccess.Frozen freeze() {
        RegistryAccess self = this;
        return new Frozen() {
            @Override
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                return self.registry(key);
            }
        };
    }

    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new Frozen() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                return Optional.ofNullable((Registry<E>) ((Registry<Registry<?>>) registries).get(key.location()));
            }
        };
    }

    private static <T> HolderLookup.RegistryLookup<T> asLookup(Registry<T> registry) {
        return new HolderLookup.RegistryLookup<T>() {
            @Override
            public ResourceKey<? extends Registry<? extends T>> key() {
                return registry.key();
            }

            @Override
            public Stream<Holder.Reference<T>> listElements() {
                return registry.holders();
            }

            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
                return registry.getHolder(key);
            }
        };
    }

    interface Frozen extends RegistryAccess {
    }
}
