/*
 * Sends one recipe change from server to clients. broadcast builds a payload for each player. The
 * codec writes the id, a presence flag and, when present, the recipe. handle queues the decoded
 * payload for the client receiver. A null recipe travels as just the id with a false flag and
 * arrives as a null recipe.
 */
package top.symebex.craftingview;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import top.symebex.craftingview.client.RecipeDeltaReceiver;
import top.symebex.smithing.SmithingMenuAccess;

/** Custom payload carrying a single recipe update; a null recipe is sent as absent. */
public record RecipeDeltaPacket(ResourceLocation id, RecipeHolder<?> recipe) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RecipeDeltaPacket> TYPE =
            new Type<>(ResourceLocation.parse("symebex:recipe_delta"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RecipeDeltaPacket> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                buf.writeResourceLocation(p.id);
                // The presence flag lets the decoder tell a removal from an update before reading
                // any recipe bytes.
                buf.writeBoolean(p.recipe != null);
                if (p.recipe != null) Recipe.STREAM_CODEC.encode(buf, p.recipe.value());
            }, buf -> {
                ResourceLocation id = buf.readResourceLocation();
                // The decoded holder reuses the packet id as its recipe id, so the id is written
                // only once.
                return new RecipeDeltaPacket(id, buf.readBoolean()
                        ? new RecipeHolder<>(id, Recipe.STREAM_CODEC.decode(buf))
                        : null);
            });

    @Override
    public CustomPacketPayload.Type<RecipeDeltaPacket> type() { return TYPE; }
    public static void broadcast(MinecraftServer server, ResourceLocation id,
                                 RecipeHolder<?> recipe) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Players whose connection lacks this channel get no packet but still get the smithing
            // refresh below.
            if (NetworkRegistry.hasChannel(player.connection, TYPE.id()))
                PacketDistributor.sendToPlayer(player, new RecipeDeltaPacket(id, recipe));
            // An open smithing menu has its recipe list refreshed, and its changes are broadcast
            // so the player sees the new recipe set right away.
            if (player.containerMenu instanceof SmithingMenuAccess menu) {
                menu.symebex$refreshRecipes();
                player.containerMenu.broadcastChanges();
            }
        }
    }
    public static void handle(RecipeDeltaPacket p, IPayloadContext context) {
        // enqueueWork runs the receiver on the client's main thread instead of the network thread.
        context.enqueueWork(() -> RecipeDeltaReceiver.accept(p));
    }
}
