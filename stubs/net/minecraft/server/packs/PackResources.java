// Stand-in for Minecraft's PackResources: only what this project uses.
package net.minecraft.server.packs;

import java.util.Set;

public interface PackResources extends AutoCloseable {
    String packId();

    default Set<String> getNamespaces(PackType type) {
        return Set.of();
    }

    default boolean isBuiltin() {
        return false;
    }

    @Override
    default void close() {
    }
}
