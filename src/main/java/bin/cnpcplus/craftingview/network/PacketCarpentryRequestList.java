/*
 * Lets a client ask the server for a whole carpentry recipe list. The one-boolean payload picks
 * the global or the anvil recipe map. On the game thread, the server ignores senders below
 * permission level 2 and serializes each recipe with the player's registry access. It streams the
 * recipes back as PacketSync messages whose "Data" list holds at most 11 entries, and only the
 * last message is flagged final.
 */
package bin.cnpcplus.craftingview.network;

import java.util.HashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import noppes.npcs.controllers.RecipeController;
import noppes.npcs.controllers.data.RecipeCarpentry;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.client.PacketSync;

/**
 * Client -> Server: request the carpentry recipe list.
 * The `global` flag selects the global recipes (sync type 6) or the anvil recipes (sync type 7).
 */
public record PacketCarpentryRequestList(boolean global) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PacketCarpentryRequestList> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.parse("symebex:carpentry_request_list"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketCarpentryRequestList> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, PacketCarpentryRequestList::global,
                    PacketCarpentryRequestList::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PacketCarpentryRequestList pkt, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            // Non-server players and players below permission level 2 get no reply at all, not
            // even an empty final packet.
            if (!(sender instanceof ServerPlayer serverPlayer) || !serverPlayer.hasPermissions(2)) {
                return;
            }
            // Send the recipes through PacketSync in chunks of 11; the last chunk is flagged as final.
            int sendType = pkt.global ? 6 : 7;

            RecipeController controller = RecipeController.instance;
            ListTag list = new ListTag();
            HashMap<ResourceLocation, RecipeCarpentry> recipes =
                    sendType == 6
                            ? controller.globalRecipes
                            : controller.anvilRecipes;

            // HashMap iteration order is unspecified, so which recipes share a chunk can differ
            // between requests.
            for (RecipeCarpentry recipe : recipes.values()) {
                list.add(recipe.writeNBT(serverPlayer.registryAccess()));
                if (list.size() == 11) {
                    CompoundTag compound = new CompoundTag();
                    compound.put("Data", list);
                    Packets.send(serverPlayer,
                            new PacketSync(sendType, compound, false));
                    // A new ListTag is started rather than cleared, because the compound just sent
                    // still references the old one.
                    list = new ListTag();
                }
            }
            // The final packet is always sent, even with an empty list: 25 recipes give two
            // non-final packets of 11 and a final one of 3, 22 recipes give two of 11 and an empty
            // final one, and no recipes give a single empty final packet.
            CompoundTag finalCompound = new CompoundTag();
            finalCompound.put("Data", list);
            Packets.send(serverPlayer,
                    new PacketSync(sendType, finalCompound, true));
        });
    }
}
