// Stand-in for Minecraft's DataComponentType: only what this project uses.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T> {
    // Null for components that are never saved.
    Codec<T> codec();

    StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /**
         * Unset codecs stay null here, whereas the game's builder derives a missing stream codec
         * from the persistent codec and throws when neither is set.
         */
        public DataComponentType<T> build() {
            Codec<T> builtCodec = codec;
            StreamCodec<? super RegistryFriendlyByteBuf, T> builtStream = streamCodec;
            return new DataComponentType<>() {
                @Override
                public Codec<T> codec() {
                    return builtCodec;
                }

                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
                    return builtStream;
                }

                @Override
                public String toString() {
                    return "DataComponentType[" + net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this) + "]";
                }
            };
        }
    }
}
