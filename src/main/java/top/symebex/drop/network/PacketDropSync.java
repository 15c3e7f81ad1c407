/*
 * Server-to-client payload carrying the whole recipe list. Each entry is written as its metadata
 * NBT followed by four input stacks and one result stack, using the optional ItemStack codec so
 * that empty slots survive the round trip. The writer and the reader both bound the count at 256,
 * and the client handler passes the decoded list to DropClientSync on the main thread.
 */
package top.symebex.drop.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import top.symebex.drop.DropRecipeData;
import top.symebex.drop.client.DropClientSync;

/**
 * S2C：招式全表广播（增删改保存后刷新）。
 *
 * <p>载荷：{@code varInt count + count × DropRecipeData (metadata NBT + 5 × ItemStack)}，最多 256 条。
 * 客户端收到后交给 {@link DropClientSync#accept}。</p>
 */
public record PacketDropSync(List<DropRecipeData> data) implements CustomPacketPayload {

    public static final Type<PacketDropSync> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "drop_sync"));

    private static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STACK =
            ItemStack.OPTIONAL_STREAM_CODEC;

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketDropSync> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        // Entries past 256 are left out without notice: a list of 300 sends only
                        // its first 256, which keeps it within what the reader accepts.
                        int n = Math.min(pkt.data.size(), 256);
                        buf.writeVarInt(n);
                        for (int i = 0; i < n; i++) {
                            DropRecipeData d = pkt.data.get(i);
                            buf.writeNbt(d.toMetadataNBT(buf.registryAccess()));
                            for (ItemStack s : d.inputs) STACK.encode(buf, s);
                            STACK.encode(buf, d.result);
                        }
                    },
                    buf -> {
                        int n = buf.readVarInt();
                        // A negative or over-limit count, like missing metadata below, fails
                        // decoding with an exception instead of building a partial list.
                        if (n < 0 || n > 256) {
                            throw new IllegalArgumentException("Invalid drop recipe count: " + n);
                        }
                        List<DropRecipeData> list = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) {
                            CompoundTag metadata = buf.readNbt();
                            if (metadata == null) {
                                throw new IllegalArgumentException("Missing drop recipe metadata");
                            }
                            DropRecipeData d = DropRecipeData.fromMetadataNBT(buf.registryAccess(), metadata);
                            // Stacks are read in the order they were written, inputs 0 to 3 and
                            // then the result, overwriting whatever fromMetadataNBT set for them.
                            for (int s = 0; s < 4; s++) d.inputs[s] = STACK.decode(buf);
                            d.result = STACK.decode(buf);
                            list.add(d);
                        }
                        return new PacketDropSync(list);
                    }
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketDropSync pkt, IPayloadContext ctx) {
        // The list is applied only when the payload arrives clientbound; otherwise the handler
        // returns without queuing any work.
        if (!ctx.flow().isClientbound()) return;
        ctx.enqueueWork(() -> DropClientSync.accept(pkt.data));
    }
}
