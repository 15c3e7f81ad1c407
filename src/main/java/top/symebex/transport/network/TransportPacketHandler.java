/*
 * Creates the symebex:transport Forge network channel, and in init registers eight message types
 * on it under fixed indices 0 to 7. Each type is bound to its class's encode, decode and handle
 * methods. The client asks for metadata or an image and the server answers, while uploads, upload
 * chunks, metadata saves and travel requests go only from client to server. init has to run before
 * any of these messages is sent, and both sides must register the same index for each class.
 */
package top.symebex.transport.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class TransportPacketHandler {
    /**
     * Both accepted-version checks compare against this exact string, so a peer with any other
     * value is refused the channel. Change it whenever a message's wire format or index changes.
     */
    private static final String PROTOCOL_VERSION = "3";

    /**
     * Named symebex:transport, with its own index space separate from the villager_edit channel.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("symebex", "transport"))
            .clientAcceptedVersions(version -> PROTOCOL_VERSION.equals(version))
            .serverAcceptedVersions(version -> PROTOCOL_VERSION.equals(version))
            .networkProtocolVersion(() -> PROTOCOL_VERSION)
            .simpleChannel();

    /**
     * The index passed to registerMessage is what goes on the wire to identify the class, so
     * reordering or reusing an index breaks compatibility with any peer that registers a different
     * mapping.
     */
    public static void init() {
        // Each Optional direction limits where that message is accepted; those tagged toServer are
        // handled only when they arrive from a client.
        NetworkDirection toServer = NetworkDirection.PLAY_TO_SERVER;
        NetworkDirection toClient = NetworkDirection.PLAY_TO_CLIENT;

        // 编辑：客户端请求数据 -> 服务端
        CHANNEL.registerMessage(0, PacketTransportMetaRequest.class,
                PacketTransportMetaRequest::encode,
                PacketTransportMetaRequest::decode,
                PacketTransportMetaRequest::handle,
                Optional.of(toServer));
        // 编辑：服务端返回数据 -> 客户端
        CHANNEL.registerMessage(1, PacketTransportMetaResponse.class,
                PacketTransportMetaResponse::encode,
                PacketTransportMetaResponse::decode,
                PacketTransportMetaResponse::handle,
                Optional.of(toClient));
        // 编辑：客户端请求图片 -> 服务端
        CHANNEL.registerMessage(2, PacketTransportImageRequest.class,
                PacketTransportImageRequest::encode,
                PacketTransportImageRequest::decode,
                PacketTransportImageRequest::handle,
                Optional.of(toServer));
        // 编辑：服务端返回图片 -> 客户端
        CHANNEL.registerMessage(3, PacketTransportImageResponse.class,
                PacketTransportImageResponse::encode,
                PacketTransportImageResponse::decode,
                PacketTransportImageResponse::handle,
                Optional.of(toClient));
        // 编辑：客户端上传图片 -> 服务端
        CHANNEL.registerMessage(4, PacketTransportImageUpload.class,
                PacketTransportImageUpload::encode,
                PacketTransportImageUpload::decode,
                PacketTransportImageUpload::handle,
                Optional.of(toServer));
        // 编辑：客户端保存编辑数据 -> 服务端
        CHANNEL.registerMessage(5, PacketTransportMetaSave.class,
                PacketTransportMetaSave::encode,
                PacketTransportMetaSave::decode,
                PacketTransportMetaSave::handle,
                Optional.of(toServer));
        // 编辑：客户端上传图片字节分包 -> 服务端
        CHANNEL.registerMessage(6, PacketTransportImageChunk.class,
                PacketTransportImageChunk::encode,
                PacketTransportImageChunk::decode,
                PacketTransportImageChunk::handle,
                Optional.of(toServer));
        // 使用：客户端请求传送 -> 服务端
        CHANNEL.registerMessage(7, PacketTransportTravel.class,
                PacketTransportTravel::encode,
                PacketTransportTravel::decode,
                PacketTransportTravel::handle,
                Optional.of(toServer));
    }
}
