/*
 * Creates a separate "symebex:smithing" channel with protocol string "2", independent of the
 * smelting channel and its own version. Both sides accept only an exact match. init binds six
 * smithing message classes to discriminators 0 to 5, each with its encode, decode, handle and one
 * direction.
 */
package top.symebex.smithing.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class SmithingPacketHandler {
    /**
     * Bumping this string makes mismatched peers refuse this channel; the smelting channel is
     * unaffected.
     */
    private static final String PROTOCOL_VERSION = "2";
    /**
     * Holds its own discriminator space, so ids here may repeat ids from the smelting channel
     * without collision.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("symebex", "smithing"))
            .clientAcceptedVersions(v -> PROTOCOL_VERSION.equals(v))
            .serverAcceptedVersions(v -> PROTOCOL_VERSION.equals(v))
            .networkProtocolVersion(() -> PROTOCOL_VERSION)
            .simpleChannel();

    /**
     * Has to run before smithing messages are used; the discriminators 0 to 5 must be identical on
     * both sides.
     */
    public static void init() {
        NetworkDirection toServer = NetworkDirection.PLAY_TO_SERVER;
        NetworkDirection toClient = NetworkDirection.PLAY_TO_CLIENT;
        CHANNEL.registerMessage(0, PacketOpenSmithingGui.class, PacketOpenSmithingGui::encode, PacketOpenSmithingGui::decode, PacketOpenSmithingGui::handle, Optional.of(toServer));
        CHANNEL.registerMessage(1, PacketSmithingSave.class, PacketSmithingSave::encode, PacketSmithingSave::decode, PacketSmithingSave::handle, Optional.of(toServer));
        CHANNEL.registerMessage(2, PacketSmithingRemove.class, PacketSmithingRemove::encode, PacketSmithingRemove::decode, PacketSmithingRemove::handle, Optional.of(toServer));
        // PacketSmithingSync is the only client-bound message; the open-GUI message takes
        // discriminator 0 here, unlike smelting.
        CHANNEL.registerMessage(3, PacketSmithingSync.class, PacketSmithingSync::encode, PacketSmithingSync::decode, PacketSmithingSync::handle, Optional.of(toClient));
        CHANNEL.registerMessage(4, PacketSmithingRequestList.class, PacketSmithingRequestList::encode, PacketSmithingRequestList::decode, PacketSmithingRequestList::handle, Optional.of(toServer));
        CHANNEL.registerMessage(5, PacketSmithingSelect.class, PacketSmithingSelect::encode, PacketSmithingSelect::decode, PacketSmithingSelect::handle, Optional.of(toServer));
    }
}
