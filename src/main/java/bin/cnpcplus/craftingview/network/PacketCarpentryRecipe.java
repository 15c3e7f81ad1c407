/*
 * Carries one carpentry recipe, as its id plus an NBT tag, from server to client. The codec writes
 * the id and then the tag, and reads them back in that same order. On arrival, the handler passes
 * both to RecipeAccess.acceptUpdate on the game thread.
 */
package bin.cnpcplus.craftingview.network;

import bin.cnpcplus.craftingview.RecipeAccess;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server -> Client: send a single carpentry recipe to the client.
 */
public record PacketCarpentryRecipe(ResourceLocation id, CompoundTag data) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PacketCarpentryRecipe> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.parse("symebex:carpentry_recipe"));

    /**
     * The encoder and decoder must keep the same field order, id first and then NBT, or the client
     * would read the tag bytes as an id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketCarpentryRecipe> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeResourceLocation(pkt.id);
                        buf.writeNbt(pkt.data);
                    },
                    buf -> new PacketCarpentryRecipe(
                            buf.readResourceLocation(),
                            buf.readNbt()
                    )
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PacketCarpentryRecipe pkt, IPayloadContext context) {
        // enqueueWork moves the update off the network thread and onto the main game thread.
        context.enqueueWork(() -> {
            RecipeAccess.acceptUpdate(pkt.id, pkt.data);
        });
    }
}
