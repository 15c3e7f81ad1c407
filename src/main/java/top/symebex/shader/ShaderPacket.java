/*
 * Carries one NBT compound from the server to a client on the symebex:shaders channel. send checks
 * the tag's size and skips connections that lack the channel. The codec writes the tag with
 * writeNbt and reads it back under the same byte cap. handle passes the tag to
 * ClientShaders.accept on the game thread.
 */
package top.symebex.shader;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import top.symebex.shader.client.ClientShaders;

/** 单包最多携带 16 KiB 的标签数据。 */
public record ShaderPacket(CompoundTag data) implements CustomPacketPayload {

    public static final Type<ShaderPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "shaders"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShaderPacket> STREAM_CODEC =
            StreamCodec.of((buf, p) -> p.encode(buf), ShaderPacket::decode);

    @Override
    public Type<ShaderPacket> type() {
        return TYPE;
    }

    public static void send(ServerPlayer player, CompoundTag data) {
        if (data.sizeInBytes() > 16 * 1024)
            throw new IllegalArgumentException("Shader packet exceeds 16 KiB");
        // Players whose connection lacks this channel are skipped silently, with no exception.
        if (player.connection.hasChannel(TYPE))
            PacketDistributor.sendToPlayer(player, new ShaderPacket(data));
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeNbt(data);
    }

    public static ShaderPacket decode(FriendlyByteBuf buffer) {
        // The accounter aborts the read once the accounted size passes 16 KiB, so an oversized
        // payload fails while decoding.
        Tag tag = buffer.readNbt(NbtAccounter.create(16 * 1024));
        // A valid NBT value that is not a compound, such as a bare list or string, is rejected.
        if (tag instanceof CompoundTag data) return new ShaderPacket(data);
        throw new IllegalArgumentException("Shader payload must be a compound tag");
    }

    public static void handle(ShaderPacket packet, IPayloadContext context) {
        // enqueueWork moves the call off the network thread onto the game's main thread before
        // ClientShaders sees the data.
        context.enqueueWork(() -> ClientShaders.accept(packet.data));
    }
}
