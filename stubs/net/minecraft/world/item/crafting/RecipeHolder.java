// Stand-in for Minecraft's RecipeHolder: only what this project uses.
package net.minecraft.world.item.crafting;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
    public static final StreamCodec<RegistryFriendlyByteBuf, RecipeHolder<?>> STREAM_CODEC = StreamCodec.of(
            (buf, holder) -> {
                buf.writeResourceLocation(holder.id());
                Recipe.STREAM_CODEC.encode(buf, holder.value());
            },
            buf -> new RecipeHolder<>(buf.readResourceLocation(), Recipe.STREAM_CODEC.decode(buf)));

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof RecipeHolder<?> other && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
