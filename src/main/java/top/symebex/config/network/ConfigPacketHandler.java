/*
 * Sets up the mod's "symebex:config" network channel and registers its three config packets. The
 * update request may only go from client to server and the sync only from server to client. The
 * NPC interaction packet has no fixed direction, and its handler picks its behaviour from the side
 * it arrives on. init() must run on both sides, in the same order, before any of these packets is
 * sent.
 */
package top.symebex.config.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ConfigPacketHandler {
    
    /**
     * Both sides accept a peer only when its version string equals this one, so changing it makes
     * installs with different values reject the channel.
     */
    private static final String PROTOCOL_VERSION = "1";
    
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
        .named(new ResourceLocation("symebex", "config"))
        .clientAcceptedVersions(version -> PROTOCOL_VERSION.equals(version))
        .serverAcceptedVersions(version -> PROTOCOL_VERSION.equals(version))
        .networkProtocolVersion(() -> PROTOCOL_VERSION)
        .simpleChannel();
    
    private ConfigPacketHandler() {}
    
    public static void init() {
        // Ids come from registration order: 0 for the update request, 1 for the sync, 2 for the
        // NPC interaction packet. Both sides must register the same messages in the same order,
        // and inserting one in the middle shifts every id after it.
        int id = 0;
        
        CHANNEL.registerMessage(
            id++,
            PacketUpdateServerConfig.class,
            PacketUpdateServerConfig::encode,
            PacketUpdateServerConfig::decode,
            PacketUpdateServerConfig::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER)
        );
        
        CHANNEL.registerMessage(
            id++,
            PacketServerConfigSync.class,
            PacketServerConfigSync::encode,
            PacketServerConfigSync::decode,
            PacketServerConfigSync::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );

        // Registered with no direction, so it can be sent either way.
        CHANNEL.registerMessage(
            id++,
            PacketNpcInteractionConfig.class,
            PacketNpcInteractionConfig::encode,
            PacketNpcInteractionConfig::decode,
            PacketNpcInteractionConfig::handle
        );
    }
}
