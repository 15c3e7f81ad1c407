/*
 * Creates the symebex:villager_edit channel and registers its single message,
 * PacketEditInventoryCommit, at index 0, accepted only from client to server.
 */
package top.symebex.villagertrade.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class VillagerEditPacketHandler {
    /**
     * This version is separate from the transport channel's, and a peer must carry this same
     * string or it is refused this channel.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("symebex", "villager_edit"))
            .clientAcceptedVersions(PROTOCOL_VERSION::equals)
            .serverAcceptedVersions(PROTOCOL_VERSION::equals)
            .networkProtocolVersion(() -> PROTOCOL_VERSION)
            .simpleChannel();

    public static void init() {
        // init must run before PacketEditInventoryCommit is sent. Index 0 here does not clash with
        // transport's index 0, because each channel numbers its own messages.
        CHANNEL.registerMessage(0, PacketEditInventoryCommit.class,
                PacketEditInventoryCommit::encode,
                PacketEditInventoryCommit::decode,
                PacketEditInventoryCommit::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }
}
