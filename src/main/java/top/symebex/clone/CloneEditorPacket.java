/*
 * Packets and server-side state for editing a clone of an NPC. The client sends the main packet to
 * open a stored, captured or client-held clone. The server copies it, builds an NPC entity from
 * the first customnpcs member, and keeps a Session keyed by player UUID. That NPC becomes the
 * player's editing NPC, and the server replies with its spawn data. Page sends GUI page openings
 * for that NPC to the client. A matching Close, a logout or the next open request all go through
 * finish, which writes the edited NPC back into the clone. For server-side clones it saves the
 * result, and it always sends a closing Reply. SESSIONS is cleared when the server stops.
 */
package top.symebex.clone;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import noppes.npcs.CustomItems;
import noppes.npcs.CustomNpcs;
import noppes.npcs.CustomNpcsPermissions;
import noppes.npcs.constants.EnumGuiType;
import noppes.npcs.controllers.ServerCloneController;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.PacketServerBasic;

import org.slf4j.LoggerFactory;

import top.symebex.clone.client.CloneEditorClient;
import top.symebex.persist.NpcDataExternalStore;

public record CloneEditorPacket(long request, boolean serverSide, boolean captured, int tab,
                                String name, CompoundTag local) implements CustomPacketPayload {
    public static final Type<CloneEditorPacket> TYPE = new Type<>(ResourceLocation.parse("symebex:clone_editor"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CloneEditorPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeLong(p.request); buf.writeBoolean(p.serverSide);
                buf.writeBoolean(p.captured); buf.writeInt(p.tab);
                // The name is limited to 256 characters, and the decoder must read the fields in
                // exactly this order.
                buf.writeUtf(p.name, 256); buf.writeNbt(p.local);
            },
            buf -> new CloneEditorPacket(buf.readLong(), buf.readBoolean(), buf.readBoolean(), buf.readInt(),
                    buf.readUtf(256), buf.readNbt()));
    public record Close(long request) implements CustomPacketPayload {
        public static final Type<Close> TYPE = new Type<>(ResourceLocation.parse("symebex:clone_editor_close"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Close> STREAM_CODEC =
                StreamCodec.of((buf, p) -> buf.writeLong(p.request), buf -> new Close(buf.readLong()));
        public Type<Close> type() { return TYPE; }
        public static void handle(Close p, IPayloadContext c) {
            c.enqueueWork(() -> {
                if (c.player() instanceof ServerPlayer player) {
                    Session s = SESSIONS.get(player.getUUID());
                    // The request id must match, so a late Close from an earlier session cannot
                    // end the current one.
                    if (s != null && s.request == p.request) finish(player);
                }
            });
        }
    }
    public record Page(long request, EnumGuiType guiType, BlockPos pos) implements CustomPacketPayload {
        public static final Type<Page> TYPE = new Type<>(ResourceLocation.parse("symebex:clone_editor_page"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Page> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> { buf.writeLong(p.request); buf.writeEnum(p.guiType); buf.writeBlockPos(p.pos); },
                buf -> new Page(buf.readLong(), buf.readEnum(EnumGuiType.class), buf.readBlockPos()));
        public Type<Page> type() { return TYPE; }
        public static void handle(Page p, IPayloadContext c) { c.enqueueWork(() -> CloneEditorClient.page(p)); }
    }
    public record Reply(long request, boolean opening, boolean serverSide, int tab,
                        String name, CompoundTag data) implements CustomPacketPayload {
        public static final Type<Reply> TYPE = new Type<>(ResourceLocation.parse("symebex:clone_editor_reply"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Reply> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeLong(p.request); buf.writeBoolean(p.opening); buf.writeBoolean(p.serverSide);
                    buf.writeInt(p.tab); buf.writeUtf(p.name, 256); buf.writeNbt(p.data);
                },
                buf -> new Reply(buf.readLong(), buf.readBoolean(), buf.readBoolean(), buf.readInt(),
                        buf.readUtf(256), buf.readNbt()));
        public Type<Reply> type() { return TYPE; }
        public static void handle(Reply p, IPayloadContext c) {
            c.enqueueWork(() -> CloneEditorClient.accept(p));
        }
    }

    public Type<CloneEditorPacket> type() { return TYPE; }
    /**
     * saved is the whole clone tag; member is the NPC tag taken from saved's members, and finish
     * rewrites it in place before saving saved; npc is the entity the player edits.
     */
    private record Session(long request, boolean serverSide, int tab, String name, CompoundTag saved,
                           CompoundTag member, EntityNPCInterface npc) {}
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    public static void send(long request, boolean serverSide, boolean captured,
                            int tab, String name, CompoundTag local) {
        PacketDistributor.sendToServer(new CloneEditorPacket(
                request, serverSide, captured, tab, name, local));
    }
    public static void close(long request) { PacketDistributor.sendToServer(new Close(request)); }

    private static boolean allowed(ServerPlayer player) {
        // Requires the cloner in the main hand, both the NPC GUI and clone permissions, and
        // operator status when OpsOnly is set.
        return player.getMainHandItem().getItem() == CustomItems.cloner
                && CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.NPC_GUI)
                && CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.NPC_CLONE)
                && (!CustomNpcs.OpsOnly || player.server.getPlayerList().isOp(player.getGameProfile()));
    }

    public static boolean toolAllowed(PacketServerBasic packet, ItemStack tool) {
        Session s = packet.player == null ? null : SESSIONS.get(packet.player.getUUID());
        // For the session's own NPC the editor's permission check replaces the packet's normal
        // tool check; any other NPC uses the normal check.
        return s != null && packet.npc == s.npc ? allowed(packet.player) : packet.toolAllowed(tool);
    }

    public static boolean openPage(Player player, EntityNPCInterface npc, EnumGuiType type, BlockPos pos) {
        Session s = SESSIONS.get(player.getUUID());
        // A false result leaves the caller to open the page itself for any other NPC.
        if (s == null || s.npc != npc) return false;
        PacketDistributor.sendToPlayer((ServerPlayer) player, new Page(s.request, type, pos));
        return true;
    }

    public static boolean retainEditing(Player player, EntityNPCInterface npc) {
        Session session = SESSIONS.get(player.getUUID());
        if (session == null) return false;
        // Touching a different NPC ends and saves the session before reporting false.
        if (npc != session.npc) {
            finish((ServerPlayer) player);
            return false;
        }
        PlayerData.get(player).editingNpc = npc;
        return true;
    }

    public static String uniqueName(ServerCloneController controller, int tab, String original)
            throws IOException {
        // Appends "+" until no file of that name exists in the tab's folder: "Guard" gives
        // "Guard+", or "Guard++" if Guard+.json exists. It throws once validSelection rejects the
        // longer name.
        String candidate = original + "+";
        while (ClonePreviewData.validSelection(tab, candidate))
            if (!new File(new File(controller.getDir(), Integer.toString(tab)), candidate + ".json").exists())
                return candidate;
            else candidate += "+";
        throw new IOException("invalid or exhausted clone backup name");
    }

    public static void handle(CloneEditorPacket p, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The default reply has null data and is sent if any step below fails, so the client
            // learns that opening failed.
            Reply reply = new Reply(p.request, true, p.serverSide, p.tab, p.name, null);
            try {
                if (!allowed(player) || !ClonePreviewData.validSelection(p.tab, p.name))
                    throw new IOException("clone editor denied");
                // Any earlier session is finished first, so each player has at most one.
                finish(player);
                ServerCloneController controller = ServerCloneController.Instance;
                // A server-side captured clone is the player's held clone, a server-side stored
                // clone is loaded by name and tab, and anything else uses the tag sent by the
                // client.
                CompoundTag source = p.serverSide
                        ? p.captured ? PlayerData.get(player).cloned : controller.getCloneData(
                        player.createCommandSourceStack(), p.name, p.tab) : p.local;
                if (source == null) throw new IOException("missing clone");
                CompoundTag saved = source.copy();
                var members = CloneMounts.members(saved);
                // Every member must be made portable, or the open is refused.
                for (CompoundTag member : members)
                    if (!NpcDataExternalStore.makeAllPortable(member))
                        throw new IOException("unavailable clone data");
                controller.cleanTags(saved);
                saved.remove("SymeBexCloneSource");
                CompoundTag member = members.stream()
                        .filter(tag -> tag.getString("id").startsWith("customnpcs:"))
                        .findFirst().orElse(null);
                if (member == null) throw new IOException("clone has no editable NPC");
                CompoundTag tag = member.copy();
                // Passengers are removed so only this NPC is built; finish puts them back into
                // member.
                tag.remove("Passengers");
                Entity entity = EntityType.create(tag, player.serverLevel()).orElse(null);
                if (!(entity instanceof EntityNPCInterface npc))
                    throw new IOException("missing NPC type");
                // A server-side clone is never overwritten under its own name: a copy goes under
                // the "+" name now, and finish later saves the edits there, so a failed edit save
                // leaves this unedited copy.
                String savedName = p.serverSide ? uniqueName(controller, p.tab, p.name) : p.name;
                if (p.serverSide) {
                    long before = controller.lastLoaded;
                    controller.addClone(saved.copy(), savedName, p.tab);
                    // An unchanged lastLoaded is taken to mean the save did not happen.
                    if (controller.lastLoaded == before) throw new IOException("clone backup save failed");
                }
                CompoundTag data = npc.writeSpawnData();
                // The entity type key travels with the spawn data so the client can build a
                // matching preview.
                data.putString("SymeBexPreviewType",
                        BuiltInRegistries.ENTITY_TYPE.getKey(npc.getType()).toString());
                SESSIONS.put(player.getUUID(), new Session(p.request, p.serverSide,
                        p.tab, savedName, saved, member, npc));
                PlayerData.get(player).editingNpc = npc;
                reply = new Reply(p.request, true, p.serverSide, p.tab, savedName, data);
            } catch (IOException | RuntimeException e) {
                LoggerFactory.getLogger("symebex").warn(
                        "[clone] Cannot open backup editor: {}", e.toString());
            }
            reply(player, reply);
        });
    }

    public static boolean finish(ServerPlayer player) {
        Session s = SESSIONS.remove(player.getUUID());
        if (s == null) return false;
        // editingNpc is cleared only if it still points at this session's NPC.
        if (PlayerData.get(player).editingNpc == s.npc) PlayerData.get(player).editingNpc = null;
        CompoundTag reply = null;
        try {
            CompoundTag data = s.npc.saveWithoutId(new CompoundTag());
            data.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(s.npc.getType()).toString());
            if (!NpcDataExternalStore.makeAllPortable(data))
                throw new IOException("unavailable edited clone data");
            Tag passengers = s.member.get("Passengers");
            // Removing every key and then merging replaces member's contents in place; iterating a
            // copy of the key set avoids changing the set while looping over it.
            for (String key : new ArrayList<>(s.member.getAllKeys())) s.member.remove(key);
            s.member.merge(data);
            if (passengers != null) s.member.put("Passengers", passengers);
            ServerCloneController.Instance.cleanTags(s.saved);
            CloneMounts.members(s.saved);
            if (s.serverSide) {
                ServerCloneController controller = ServerCloneController.Instance;
                long before = controller.lastLoaded;
                controller.addClone(s.saved.copy(), s.name, s.tab);
                // As on open, an unchanged lastLoaded counts as a failed save and skips the
                // success reply data.
                if (before == controller.lastLoaded) throw new IOException("edited clone save failed");
            }
            // On success the reply carries the edited clone; after any failure it stays null.
            reply = s.saved;
        } catch (IOException | RuntimeException e) {
            LoggerFactory.getLogger("symebex").error(
                    "[clone] Backup editor save failed; initial backup retained", e);
        }
        // A closing reply is always sent, with opening false, whether or not saving worked.
        reply(player, new Reply(s.request, false, s.serverSide, s.tab, s.name, reply));
        return true;
    }

    private static void reply(ServerPlayer player, Reply reply) {
        PacketDistributor.sendToPlayer(player, reply);
    }
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out saves and ends the player's session.
        if (event.getEntity() instanceof ServerPlayer player) finish(player);
    }
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) { SESSIONS.clear(); }
}
