/*
 * Carries a shader pack id and its JSON text, with the same length caps on both sides: 256 for the
 * id and 12288 for the JSON. The receiver records the parsed pack under the player's UUID. An
 * empty id instead clears that player's pack and controller state.
 */
package top.symebex.shader;

import com.google.gson.JsonParser;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.LoggerFactory;

public record ShaderCatalogPacket(String id, String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ShaderCatalogPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "shader_catalog"));
    /**
     * The registry buffer is cast to FriendlyByteBuf, which it extends, and the codec delegates to
     * encode and decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShaderCatalogPacket> STREAM_CODEC = StreamCodec.of(
        (b, p) -> p.encode(b), b -> decode((FriendlyByteBuf) b));

    @Override public CustomPacketPayload.Type<ShaderCatalogPacket> type() { return TYPE; }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeUtf(id, 256);
        // These limits must match decode, and writeUtf throws for a longer string.
        buffer.writeUtf(json, 12288);
    }

    public static ShaderCatalogPacket decode(FriendlyByteBuf buffer) {
        return new ShaderCatalogPacket(buffer.readUtf(256), buffer.readUtf(12288));
    }

    public static void handle(ShaderCatalogPacket packet, IPayloadContext context) {
        // enqueueWork defers the body to the game thread, so player and manager state are only
        // touched there.
        context.enqueueWork(() -> {
            Player player = context.player();
            try {
                // Malformed JSON or a non-object root throws, and the catch below logs that
                // failure with the pack id instead of propagating it.
                if (packet.id.isEmpty()) { ShaderManager.clearPack(player.getUUID()); ShaderController.clearPlayer(player.getUUID()); }
                else ShaderManager.acceptPack(player.getUUID(), packet.id, JsonParser.parseString(packet.json).getAsJsonObject());
            } catch (RuntimeException e) { LoggerFactory.getLogger("symebex").error("[shader] pack {} {}", packet.id, e.getMessage()); }
        });
    }
}
