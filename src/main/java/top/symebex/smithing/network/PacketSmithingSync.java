/*
 * Sends the server's smithing recipe list to a client. The codec writes a count, then for each
 * recipe the id, name, both flags, availability NBT and four optional item stacks in template,
 * base, addition, result order. The reader consumes them in exactly that order. On receipt, the
 * client's main thread hands the decoded list to SmithingClientSync.
 */
package top.symebex.smithing.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import top.symebex.smithing.SmithingRecipeData;
import top.symebex.smithing.client.SmithingClientSync;

/** 服务端 → 客户端:同步合成配方列表 */
public record PacketSmithingSync(List<SmithingRecipeData> data) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PacketSmithingSync> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "smithing_sync"));

    /**
     * The optional stack codec accepts empty stacks, which a recipe can have in up to two of its
     * input slots.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STACK = ItemStack.OPTIONAL_STREAM_CODEC;

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSmithingSync> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // 最多发送 256 条
                        int count = Math.min(p.data.size(), 256);
                        buf.writeVarInt(count);
                        for (int i = 0; i < count; i++) {
                            SmithingRecipeData d = p.data.get(i);
                            buf.writeVarInt(d.id);
                            buf.writeUtf(d.name == null ? "" : d.name, 64);
                            buf.writeBoolean(d.nameOnly);
                            buf.writeBoolean(d.shapeless);
                            // Availability is serialised into a fresh tag with the buffer's
                            // registry access, matching the load on the decode side.
                            buf.writeNbt(d.availability.save(buf.registryAccess(), new CompoundTag()));
                            STACK.encode(buf, d.template);
                            STACK.encode(buf, d.base);
                            STACK.encode(buf, d.addition);
                            STACK.encode(buf, d.result);
                        }
                    },
                    buf -> {
                        int count = buf.readVarInt();
                        // Counts outside 0 to 256 are rejected before the list is allocated, so a
                        // bad count cannot size the ArrayList. The writer's cap keeps counts from
                        // this codec within range.
                        if (count < 0 || count > 256) throw new IllegalArgumentException("Invalid smithing recipe count: " + count);
                        List<SmithingRecipeData> list = new ArrayList<>(count);
                        for (int i = 0; i < count; i++) {
                            SmithingRecipeData d = new SmithingRecipeData();
                            d.id = buf.readVarInt();
                            // The 64-character limit mirrors the writer's limit for names.
                            d.name = buf.readUtf(64);
                            d.nameOnly = buf.readBoolean();
                            d.shapeless = buf.readBoolean();
                            d.availability.load(buf.registryAccess(), buf.readNbt());
                            d.template = STACK.decode(buf);
                            d.base = STACK.decode(buf);
                            d.addition = STACK.decode(buf);
                            d.result = STACK.decode(buf);
                            list.add(d);
                        }
                        return new PacketSmithingSync(list);
                    }
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PacketSmithingSync packet, IPayloadContext ctx) {
        // The packet is only acted on in the clientbound direction; a copy arriving at the server
        // is ignored.
        if (ctx.flow().isClientbound()) {
            // Decoding happens before this point, while accept runs queued on the client's main
            // thread, where screens can be touched.
            ctx.enqueueWork(() -> SmithingClientSync.accept(packet.data));
        }
    }
}
