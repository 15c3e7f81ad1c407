package bin.cnpcplus.linked.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The server's answer: whether the named linked group syncs scripts; known is false for an unknown group. */
public record PacketLinkedScriptSyncState(String name, boolean known, boolean sync) implements CustomPacketPayload {
    public static final Type<PacketLinkedScriptSyncState> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "linked_script_sync_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketLinkedScriptSyncState> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeUtf(p.name, 256); buf.writeBoolean(p.known); buf.writeBoolean(p.sync); },
            buf -> new PacketLinkedScriptSyncState(buf.readUtf(256), buf.readBoolean(), buf.readBoolean()));
    /** The last state the server sent for each group, for the client's linked NPC screens. */
    public static final Map<String, Boolean> CLIENT_STATE = new ConcurrentHashMap<>();

    public Type<PacketLinkedScriptSyncState> type() { return TYPE; }

    public static void handle(PacketLinkedScriptSyncState p, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (p.known) CLIENT_STATE.put(p.name, p.sync);
            else CLIENT_STATE.remove(p.name);
        });
    }
}
