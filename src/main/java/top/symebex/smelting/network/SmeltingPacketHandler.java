/*
 * Creates the "symebex:smelting" network channel and registers its messages. Client and server
 * accept only a peer whose protocol string is exactly "1", so a mismatch refuses the connection.
 * init maps six message classes to discriminators 0 to 5. Each entry binds the class's encode,
 * decode and handle, plus a fixed direction.
 */
package top.symebex.smelting.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class SmeltingPacketHandler {
    /**
     * Changing this value makes peers with the old value reject the channel, which is the way to
     * signal incompatible message layouts.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Built once in the static initializer when the class first loads.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("symebex", "smelting"))
            .clientAcceptedVersions(v -> PROTOCOL_VERSION.equals(v))
            .serverAcceptedVersions(v -> PROTOCOL_VERSION.equals(v))
            .networkProtocolVersion(() -> PROTOCOL_VERSION)
            .simpleChannel();

    /**
     * Must run before any smelting message is sent. The numbers are what travel on the wire, so
     * reordering them needs a version change.
     */
    public static void init() {
        NetworkDirection toServer = NetworkDirection.PLAY_TO_SERVER;
        NetworkDirection toClient = NetworkDirection.PLAY_TO_CLIENT;
        CHANNEL.registerMessage(0, PacketSmeltingSave.class, PacketSmeltingSave::encode, PacketSmeltingSave::decode, PacketSmeltingSave::handle, Optional.of(toServer));
        CHANNEL.registerMessage(1, PacketSmeltingRemove.class, PacketSmeltingRemove::encode, PacketSmeltingRemove::decode, PacketSmeltingRemove::handle, Optional.of(toServer));
        // PacketSmeltingSync is the only message here allowed to travel from server to client; all
        // others go to the server.
        CHANNEL.registerMessage(2, PacketSmeltingSync.class, PacketSmeltingSync::encode, PacketSmeltingSync::decode, PacketSmeltingSync::handle, Optional.of(toClient));
        CHANNEL.registerMessage(3, PacketSmeltingRequestList.class, PacketSmeltingRequestList::encode, PacketSmeltingRequestList::decode, PacketSmeltingRequestList::handle, Optional.of(toServer));
        CHANNEL.registerMessage(4, PacketOpenSmeltingGui.class, PacketOpenSmeltingGui::encode, PacketOpenSmeltingGui::decode, PacketOpenSmeltingGui::handle, Optional.of(toServer));
        CHANNEL.registerMessage(5, PacketSmeltingSelect.class, PacketSmeltingSelect::encode, PacketSmeltingSelect::decode, PacketSmeltingSelect::handle, Optional.of(toServer));
    }
}
