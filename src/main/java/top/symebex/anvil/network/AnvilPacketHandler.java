/*
 * Defines the symebex:anvil network channel and registers its six message types, each with its own
 * encode, decode and handle methods and a fixed direction. Five types travel client to server:
 * open GUI, save, remove, request list and select. Only the sync packet travels server to client.
 * init must be called once, before any of these packets is sent.
 */
package top.symebex.anvil.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class AnvilPacketHandler {

    /**
     * Both sides accept only this exact string, so a client and server with differing values fail
     * the channel version check when connecting.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("symebex", "anvil"))
            .clientAcceptedVersions(v -> PROTOCOL_VERSION.equals(v))
            .serverAcceptedVersions(v -> PROTOCOL_VERSION.equals(v))
            .networkProtocolVersion(() -> PROTOCOL_VERSION)
            .simpleChannel();

    public static void init() {
        // Discriminators follow registration order. Reordering or inserting a registration shifts
        // the ids of every later packet, and peers using the old order then decode the wrong type.
        int id = 0;
        CHANNEL.registerMessage(id++, PacketOpenAnvilGui.class,
                PacketOpenAnvilGui::encode, PacketOpenAnvilGui::decode,
                PacketOpenAnvilGui::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, PacketAnvilSave.class,
                PacketAnvilSave::encode, PacketAnvilSave::decode,
                PacketAnvilSave::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, PacketAnvilRemove.class,
                PacketAnvilRemove::encode, PacketAnvilRemove::decode,
                PacketAnvilRemove::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, PacketAnvilSync.class,
                PacketAnvilSync::encode, PacketAnvilSync::decode,
                PacketAnvilSync::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, PacketAnvilRequestList.class,
                PacketAnvilRequestList::encode, PacketAnvilRequestList::decode,
                PacketAnvilRequestList::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, PacketAnvilSelect.class,
                PacketAnvilSelect::encode, PacketAnvilSelect::decode,
                PacketAnvilSelect::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }
}
