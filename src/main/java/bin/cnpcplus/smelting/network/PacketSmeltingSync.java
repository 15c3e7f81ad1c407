/*
 * Sends the whole recipe list from server to client as a count, then one NBT compound per recipe,
 * then the selected id. The reader takes them back in that order and rebuilds each recipe with the
 * buffer's registry access. handle passes the result to SmeltingScreen.accept on the client
 * thread.
 */
package bin.cnpcplus.smelting.network;

import bin.cnpcplus.smelting.SmeltingRecipeData;
import bin.cnpcplus.smelting.client.SmeltingScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server to client: every smelting recipe, and the id of the one just saved (-1 for none). */
public record PacketSmeltingSync(List<SmeltingRecipeData> recipes, int selectedId) implements CustomPacketPayload {
    public static final Type<PacketSmeltingSync> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "smelting_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSmeltingSync> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The count comes first so the reader knows how many compounds follow; an empty
                // list writes only 0 and the id.
                buf.writeVarInt(p.recipes.size());
                for (SmeltingRecipeData d : p.recipes) buf.writeNbt(d.toNBT(buf.registryAccess()));
                buf.writeVarInt(p.selectedId);
            },
            buf -> {
                int count = buf.readVarInt();
                List<SmeltingRecipeData> recipes = new ArrayList<>();
                for (int i = 0; i < count; i++)
                    recipes.add(SmeltingRecipeData.fromNBT(buf.registryAccess(), buf.readNbt()));
                return new PacketSmeltingSync(recipes, buf.readVarInt());
            });

    @Override
    public Type<PacketSmeltingSync> type() {
        return TYPE;
    }

    public static void handle(PacketSmeltingSync packet, IPayloadContext ctx) {
        // A packet arriving in the serverbound direction is ignored.
        if (ctx.flow().isClientbound()) ctx.enqueueWork(() -> SmeltingScreen.accept(packet.recipes, packet.selectedId));
    }
}
