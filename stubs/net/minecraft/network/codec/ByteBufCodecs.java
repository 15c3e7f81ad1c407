// Stand-in for Minecraft's ByteBufCodecs: only what this project uses.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, v) -> buf.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, v) -> friendly(buf).writeVarInt(v), buf -> friendly(buf).readVarInt());
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(FriendlyByteBuf.MAX_STRING_LENGTH);
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of((buf, v) -> friendly(buf).writeNbt(v), buf -> {
        CompoundTag tag = friendly(buf).readNbt();
        // A null read fails with IllegalStateException here; the game's codec rejects a
        // non-compound tag with netty's DecoderException instead.
        if (tag == null) {
            throw new IllegalStateException("Expected non-null compound tag");
        }
        return tag;
    });

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, v) -> friendly(buf).writeUtf(v, maxLength), buf -> friendly(buf).readUtf(maxLength));
    }

    private static FriendlyByteBuf friendly(ByteBuf buf) {
        return buf instanceof FriendlyByteBuf f ? f : new FriendlyByteBuf(buf);
    }
}
