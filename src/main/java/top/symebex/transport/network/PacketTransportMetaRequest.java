/*
 * Answers a client's request for the display metadata of a transporter NPC's category with a
 * PacketTransportMetaResponse. In editor mode, and only after an edit-permission check, it lists
 * every location in the NPC's category keyed by numeric id. In player mode it lists the category's
 * default locations plus the player's unlocked locations from the same category, keyed by name,
 * minus the NPC's own stop. The reply also carries the NPC id, the current location's name and
 * metadata, and a copy of the category's panel style tag. metaOf flattens one location into the
 * field set that PacketTransportMetaSave reads back.
 */
package top.symebex.transport.network;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import noppes.npcs.controllers.TransportController;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.PlayerTransportData;
import noppes.npcs.controllers.data.TransportLocation;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.RoleTransporter;

import top.symebex.transport.TransportPanelMeta;
import top.symebex.transport.TransportVisualMeta;

public class PacketTransportMetaRequest implements CustomPacketPayload {
    public static final Type<PacketTransportMetaRequest> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "transport_meta_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketTransportMetaRequest> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> packet.encode(buf),
                    buf -> decode(buf)
            );

    private final int npcId;
    private final boolean editor;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The single-argument form asks for the player view rather than the editor view.
     */
    public PacketTransportMetaRequest(int npcId) {
        this(npcId, false);
    }

    public PacketTransportMetaRequest(int npcId, boolean editor) {
        this.npcId = npcId;
        this.editor = editor;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(npcId);
        buf.writeBoolean(editor);
    }

    public static PacketTransportMetaRequest decode(FriendlyByteBuf buf) {
        return new PacketTransportMetaRequest(buf.readVarInt(), buf.readBoolean());
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player;
            EntityNPCInterface npc;
            RoleTransporter role;
            TransportLocation own;
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer) {
                player = (ServerPlayer) contextPlayer;
                if (player.server == null || player.server.overworld() == null) return;
                npc = TransportNpcLookup.find(player, npcId);
                if (npc == null) return;
                if (!(npc.role instanceof RoleTransporter)) return;
                // Only editor requests need edit rights; the player view just needs
                // TransportNpcLookup.find to return the NPC.
                if (editor && !TransportNpcLookup.canEdit(player, npc)) return;
                role = (RoleTransporter) npc.role;
                own = role.getLocation();
                // Without a location or category no reply is sent at all, so the client receives
                // nothing.
                if (own == null || own.category == null) return;
                CompoundTag out = new CompoundTag();
                // Keys collapse duplicates, and putIfAbsent keeps the first location added under a
                // key.
                LinkedHashMap<String, TransportLocation> visible = new LinkedHashMap<String, TransportLocation>();
                if (editor) {
                    for (TransportLocation loc : own.category.locations.values()) {
                        // Editor keys are ids, so two locations with the same name both appear
                        // here.
                        visible.putIfAbsent(String.valueOf(loc.id), loc);
                    }
                } else {
                    // Default locations are added first, so on a name clash a default location
                    // wins over an unlocked one with the same name.
                    for (TransportLocation loc : own.category.getDefaultLocations()) {
                        visible.putIfAbsent(loc.name, loc);
                    }
                    PlayerTransportData pd = PlayerData.get(player).transportData;
                    // An unlocked id is skipped if the controller does not know it or if it
                    // belongs to a different category.
                    for (int id : (HashSet<Integer>) pd.transports) {
                        TransportLocation loc = TransportController.getInstance().getTransport(id);
                        if (loc != null && own.category.locations.containsKey(loc.id)) {
                            visible.putIfAbsent(loc.name, loc);
                        }
                    }
                    // The NPC's own stop is removed by name, which also removes any other visible
                    // location that shares that name.
                    visible.remove(own.name);
                }
                CompoundTag entries = new CompoundTag();
                for (Map.Entry<String, TransportLocation> entry : visible.entrySet()) {
                    entries.put(entry.getKey(), metaOf(entry.getValue()));
                }
                out.put("Entries", entries);
                out.putInt("NpcId", npc.getId());
                out.putString("Current", own.name);
                out.put("CurrentMeta", metaOf(own));
                CompoundTag panel = new CompoundTag();
                var style = (TransportPanelMeta)own.category;
                // The panel is copied so the reply does not share the category's live tag; without
                // a stored panel an empty tag is sent.
                if (style.symebex$panel() != null) panel = style.symebex$panel().copy();
                out.put("Panel", panel);
                // The response's editor flag echoes the request mode.
                PacketDistributor.sendToPlayer(player, new PacketTransportMetaResponse(out, editor), new CustomPacketPayload[0]);
            }
        });
    }

    /**
     * Builds one location's tag, using the same keys that PacketTransportMetaSave reads; the fare
     * tag is copied rather than shared.
     */
    public static CompoundTag metaOf(TransportLocation loc) {
        CompoundTag t = new CompoundTag();
        // Every TransportLocation passed in must implement TransportVisualMeta, or this cast
        // throws ClassCastException.
        var m = (TransportVisualMeta) loc;
        t.putInt("Id", loc.id);
        t.putInt("PosX", loc.pos.getX());
        t.putInt("PosY", loc.pos.getY());
        t.putInt("PosZ", loc.pos.getZ());
        t.put("SymeBexTransportFare", m.symebex$getFare().copy());
        t.putString("Name", loc.name);
        t.putString("Icon", m.symebex$getIcon());
        t.putString("IconSel", m.symebex$getIconSel());
        t.putString("Image", m.symebex$getImage());
        t.putInt("ImageMode", m.symebex$getImageMode());
        t.putString("Desc", m.symebex$getDesc());
        t.putInt("IconSize", m.symebex$getIconSize());
        t.putInt("ImageZoom", m.symebex$getImageZoom());
        t.putInt("TextColor", m.symebex$getTextColor());
        t.putInt("TextSize", m.symebex$getTextSize());
        t.putInt("ImgX", m.symebex$getImgX());
        t.putInt("ImgY", m.symebex$getImgY());
        t.putInt("ImgScale", m.symebex$getImgScale());
        t.putInt("SrcW", m.symebex$getSrcW());
        t.putInt("SrcH", m.symebex$getSrcH());
        t.putString("DescSpans", m.symebex$getDescSpans());
        t.putString("NameSpans", m.symebex$getNameSpans());
        return t;
    }
}
