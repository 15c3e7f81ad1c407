/*
 * Applies a client's edits to a transporter NPC's category on the server. The payload holds the
 * NPC id, a panel style tag, an entries tag keyed by location id or name, and a flag that says
 * whether to persist. The handler checks the player, the NPC, edit rights and the entry count. It
 * then merges the panel after filtering its EntryOrder, and for each entry either deletes the
 * location, replaces only its fare, or overwrites its visual fields. Afterwards it saves
 * categories when the flag is set and replies with Saved. The fare factory builds a one-key entry
 * that selects the fare-only path.
 */
package top.symebex.transport.network;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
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
import noppes.npcs.controllers.data.TransportLocation;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.RoleTransporter;

import top.symebex.transport.TransportFare;
import top.symebex.transport.TransportKeys;
import top.symebex.transport.TransportPanelMeta;
import top.symebex.transport.TransportPanelStyle;
import top.symebex.transport.TransportVisualMeta;

public class PacketTransportMetaSave implements CustomPacketPayload {
    public static final Type<PacketTransportMetaSave> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "transport_meta_save"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketTransportMetaSave> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> packet.encode(buf),
                    buf -> decode(buf)
            );

    private final int npcId;
    private final CompoundTag panel;
    private final CompoundTag entries;
    private final boolean disk;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Without an explicit flag, changes are persisted to disk.
     */
    public PacketTransportMetaSave(int npcId, CompoundTag panel, CompoundTag entries) {
        this(npcId, panel, entries, true);
    }

    public PacketTransportMetaSave(int npcId, CompoundTag panel, CompoundTag entries, boolean disk) {
        this.npcId = npcId;
        // Null tags, including those readNbt returns in decode, become empty, so handle can call
        // isEmpty and getAllKeys without checks.
        this.panel = panel == null ? new CompoundTag() : panel;
        this.entries = entries == null ? new CompoundTag() : entries;
        this.disk = disk;
    }

    /**
     * The entry holds only the fare key, so its size of 1 selects the fare-only branch in handle
     * and leaves the other visual fields unchanged; fare must be non-null.
     */
    public static PacketTransportMetaSave fare(int npcId, String entry, CompoundTag fare) {
        CompoundTag change = new CompoundTag();
        change.put("SymeBexTransportFare", fare.copy());
        CompoundTag entries = new CompoundTag();
        entries.put(entry, change);
        return new PacketTransportMetaSave(npcId, new CompoundTag(), entries, true);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(npcId);
        buf.writeNbt(panel);
        buf.writeNbt(entries);
        buf.writeBoolean(disk);
    }

    public static PacketTransportMetaSave decode(FriendlyByteBuf buf) {
        int npcId = buf.readVarInt();
        CompoundTag panel = buf.readNbt();
        CompoundTag entries = buf.readNbt();
        boolean disk = buf.readBoolean();
        return new PacketTransportMetaSave(npcId, panel, entries, disk);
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
                if (npc == null || !(npc.role instanceof RoleTransporter)) return;
                if (!TransportNpcLookup.canEdit(player, npc)) return;
                // More than 4096 entry keys drops the whole packet without a reply.
                if (entries.getAllKeys().size() > 4096) return;
                role = (RoleTransporter) npc.role;
                own = role.getLocation();
                if (own == null || own.category == null) return;
                // An empty panel tag leaves the category's style untouched.
                if (!panel.isEmpty()) {
                    var style = (TransportPanelMeta)own.category;
                    CompoundTag cur = style.symebex$panel();
                    // A new tag is attached to the category first, so merge writes into stored
                    // state.
                    if (cur == null) {
                        cur = new CompoundTag();
                        style.symebex$setPanel(cur);
                    }
                    // The tag is copied so filtering EntryOrder does not alter the packet's own
                    // tag.
                    CompoundTag incoming = panel.copy();
                    if (incoming.contains("EntryOrder")) {
                        int[] ids = incoming.getIntArray("EntryOrder");
                        // An order longer than 4096 ids is removed rather than trimmed, so merge
                        // receives no new order.
                        if (ids.length > 4096) {
                            incoming.remove("EntryOrder");
                        } else {
                            // Only ids of locations in this category survive, and duplicates keep
                            // their first position; for example, [7, 3, 7, 99] with 3 and 7
                            // present becomes [7, 3].
                            incoming.putIntArray("EntryOrder", Arrays.stream(ids)
                                    .filter(id -> own.category.locations.containsKey(id))
                                    .distinct()
                                    .toArray());
                        }
                    }
                    TransportPanelStyle.merge(cur, incoming);
                }
                // Fetched once before the loop; deletion is refused for any id in this set.
                java.util.Set<Integer> liveIds = TransportNpcLookup.liveTransportIds(player);
                for (String key : entries.getAllKeys()) {
                    CompoundTag t = entries.getCompound(key);
                    if (t == null) continue;
                    TransportLocation target = null;
                    // The key is tried as an id first; for example, "12" matches id 12, and if no
                    // such id exists it falls back to a location named "12".
                    int wantedId = parseInt(key);
                    if (wantedId >= 0) {
                        for (TransportLocation loc : own.category.locations.values()) {
                            if (loc.id == wantedId) {
                                target = loc;
                                break;
                            }
                        }
                    }
                    if (target == null) {
                        for (TransportLocation loc : own.category.locations.values()) {
                            if (loc.name.equals(key)) {
                                target = loc;
                                break;
                            }
                        }
                    }
                    // Keys that match nothing in this category are skipped, so locations in other
                    // categories cannot be changed.
                    if (target == null) continue;
                    if (t.getBoolean("Delete")) {
                        // Deleting the NPC's own location or any id in liveIds is silently
                        // ignored.
                        if (target != own && !liveIds.contains(target.id)) TransportController.getInstance().removeLocation(target.id);
                    } else {
                        var m = (TransportVisualMeta) target;
                        // The fare-only path needs disk set and an entry whose single key is a
                        // compound fare (tag type 10). Any other entry takes the full overwrite
                        // path, where missing keys read as 0 or an empty string and replace stored
                        // values.
                        if (disk && t.size() == 1 && t.contains("SymeBexTransportFare", 10)) {
                            CompoundTag fare = t.getCompound("SymeBexTransportFare");
                            java.util.List<net.minecraft.world.item.ItemStack> items = TransportFare.items(fare, player.registryAccess());
                            // Each non-empty stack is capped at its max size; for example, 100 of
                            // an item that stacks to 64 becomes 64.
                            items.stream().filter(s -> !s.isEmpty()).forEach(s -> s.setCount(Math.min(s.getCount(), s.getMaxStackSize())));
                            // The stored fare is rebuilt from the Enabled flag and the capped
                            // items instead of being copied from the incoming tag.
                            m.symebex$setFare(TransportFare.save(fare.getBoolean("Enabled"), items, player.registryAccess()));
                        } else {
                            // The position changes only when SymeBexCustomPosition is set and all
                            // three coordinates are int tags (type 3).
                            if (t.getBoolean("SymeBexCustomPosition") && t.contains("PosX", 3) && t.contains("PosY", 3) && t.contains("PosZ", 3)) {
                                target.pos = new BlockPos(t.getInt("PosX"), t.getInt("PosY"), t.getInt("PosZ"));
                            }
                            // 图标/图片只存储键
                            m.symebex$setIcon(iconKey(t.getString("Icon")));
                            m.symebex$setIconSel(iconKey(t.getString("IconSel")));
                            m.symebex$setImage(iconKey(t.getString("Image")));
                            int mode = t.getInt("ImageMode");
                            // A mode outside 0 to 4 falls back to 0; for example, 7 becomes 0.
                            m.symebex$setImageMode(mode >= 0 && mode < 5 ? mode : 0);
                            // The description is cut to 2048 characters; the numeric fields and
                            // span strings below are stored as sent.
                            m.symebex$setDesc(limit(t.getString("Desc"), 2048));
                            m.symebex$setIconSize(t.getInt("IconSize"));
                            m.symebex$setImageZoom(t.getInt("ImageZoom"));
                            m.symebex$setTextColor(t.getInt("TextColor"));
                            m.symebex$setTextSize(t.getInt("TextSize"));
                            m.symebex$setImgX(t.getInt("ImgX"));
                            m.symebex$setImgY(t.getInt("ImgY"));
                            m.symebex$setImgScale(t.getInt("ImgScale"));
                            m.symebex$setSrcW(t.getInt("SrcW"));
                            m.symebex$setSrcH(t.getInt("SrcH"));
                            m.symebex$setDescSpans(t.getString("DescSpans"));
                            m.symebex$setNameSpans(t.getString("NameSpans"));
                            // The name is cut to 64 characters and then trimmed; a blank result
                            // keeps the old name.
                            String newName = limit(t.getString("Name"), 64).trim();
                            if (!newName.isEmpty() && !newName.equals(target.name)) target.name = newName;
                        }
                    }
                }
                // When disk is false the changes stay in memory only.
                if (disk) TransportController.getInstance().saveCategories();
                try {
                    CompoundTag out = new CompoundTag();
                    out.putBoolean("Saved", true);
                    // Every run that gets this far reports Saved as true, in an editor-flagged
                    // reply.
                    PacketDistributor.sendToPlayer(player, new PacketTransportMetaResponse(out, true), new CustomPacketPayload[0]);
                } catch (Throwable ignored) {}
            }
        });
    }

    /** 去掉 .png 后缀并规整为图标/图片的键 */
    private static String iconKey(String raw) {
        // A null or empty input returns "" without sanitizing. Only one trailing lowercase ".png"
        // is removed, so "door.png" becomes sanitize("door") while ".PNG" stays.
        if (raw == null || raw.isEmpty()) return "";
        String s = raw;
        if (s.endsWith(".png")) s = s.substring(0, s.length() - 4);
        return TransportKeys.sanitize(s);
    }

    private static String limit(String raw, int max) {
        // Null becomes "", and longer strings are cut at max UTF-16 chars.
        if (raw == null) return "";
        return raw.length() > max ? raw.substring(0, max) : raw;
    }

    private static int parseInt(String raw) {
        // Trims before parsing and returns -1 on null or non-numeric input. A negative key such as
        // "-5" parses to -5, fails the id check and falls back to name lookup.
        if (raw == null) return -1;
        try {
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
