/*
 * Carries the full recipe list from server to client. The encoder writes at most 256 recipes, each
 * as id, name, cost, two flags, availability NBT and three item stacks. The decoder reads the
 * fields in the same order, rejects counts outside 0..256 and clamps cost again. On arrival the
 * handler hands the decoded list to AnvilClientSync on the client's main thread.
 */
package top.symebex.anvil.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import top.symebex.anvil.AnvilRecipeData;
import top.symebex.anvil.client.AnvilClientSync;

/** 服务端 → 客户端：全量同步方案列表 */
public record PacketAnvilSync(List<AnvilRecipeData> data) implements CustomPacketPayload {

    public static final Type<PacketAnvilSync> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "anvil_sync"));

    /**
     * The optional codec also encodes empty stacks, so a recipe with an empty slot still
     * round-trips.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STACK = ItemStack.OPTIONAL_STREAM_CODEC;

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketAnvilSync> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Entries past 256 are dropped silently; a list of 300 sends only its first 256.
                int n = Math.min(p.data.size(), 256);
                buf.writeVarInt(n);
                for (int i = 0; i < n; i++) {
                    AnvilRecipeData d = p.data.get(i);
                    buf.writeVarInt(d.id);
                    buf.writeUtf(d.name == null ? "" : d.name, 64);
                    buf.writeInt(d.expCost);
                    buf.writeBoolean(d.nameOnly);
                    buf.writeBoolean(d.shapeless);
                    // availability is serialized into a fresh tag through the buffer's registry
                    // access.
                    buf.writeNbt(d.availability.save(buf.registryAccess(), new CompoundTag()));
                    STACK.encode(buf, d.inputA);
                    STACK.encode(buf, d.inputB);
                    STACK.encode(buf, d.result);
                }
            },
            buf -> {
                int n = buf.readVarInt();
                // Checks the count before it is used to size the ArrayList.
                if (n < 0 || n > 256) {
                    throw new IllegalArgumentException("Invalid anvil recipe count: " + n);
                }
                List<AnvilRecipeData> l = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    AnvilRecipeData d = new AnvilRecipeData();
                    d.id = buf.readVarInt();
                    d.name = buf.readUtf(64);
                    // Same clamp as on save, so a value outside plus or minus 32767 never reaches
                    // the client list.
                    d.expCost = Math.max(-32767, Math.min(32767, buf.readInt()));
                    d.nameOnly = buf.readBoolean();
                    d.shapeless = buf.readBoolean();
                    d.availability.load(buf.registryAccess(), buf.readNbt());
                    d.inputA = STACK.decode(buf);
                    d.inputB = STACK.decode(buf);
                    d.result = STACK.decode(buf);
                    l.add(d);
                }
                return new PacketAnvilSync(l);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketAnvilSync packet, IPayloadContext context) {
        // Only clientbound traffic is acted on; the same payload arriving at the server does
        // nothing.
        if (context.flow().isClientbound()) {
            context.enqueueWork(() -> AnvilClientSync.accept(packet.data));
        }
    }
}
