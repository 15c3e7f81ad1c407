/*
 * Carries the wand and cloner network traffic between client and server. The client sends a
 * WandNpcPacket to preview, copy or freeze one NPC, or a CopyRiders to change the held cloner's
 * rider setting. Server handlers check the held item and permissions on the main thread, then
 * reply with a Snapshot carrying the client's request number so the client can match it. A freeze
 * toggle also pushes a FreezeState listing frozen NPC ids to players in the level. Replies go out
 * only when the client has registered the matching channel.
 */
package top.symebex.wand.network;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.io.IOException;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import noppes.npcs.CustomItems;
import noppes.npcs.CustomNpcs;
import noppes.npcs.CustomNpcsPermissions;
import noppes.npcs.controllers.ServerCloneController;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.entity.EntityNPCInterface;

import org.slf4j.LoggerFactory;

import top.symebex.ai.NpcControlAccess;
import top.symebex.api.preview.ClonePreviewApi;
import top.symebex.clone.CloneMounts;
import top.symebex.wand.client.WandPreviewReceiver;

/** C↔S wand preview exchange: client requests one NPC snapshot, server sends it back. */
public record WandNpcPacket(int entityId, long request, boolean copying, boolean toggleFreeze)
        implements CustomPacketPayload {
    public static final Type<WandNpcPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "wand"));
    /**
     * The writer and reader must keep the same field order (int, long, boolean, boolean), or every
     * field after the first mismatch is misread.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WandNpcPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeInt(p.entityId); buf.writeLong(p.request); buf.writeBoolean(p.copying); buf.writeBoolean(p.toggleFreeze); },
            buf -> new WandNpcPacket(buf.readInt(), buf.readLong(), buf.readBoolean(), buf.readBoolean())
    );

    @Override
    public Type<WandNpcPacket> type() {
        return TYPE;
    }

    /**
     * Preview or copy request with toggleFreeze false; the nonce comes back unchanged as
     * Snapshot.request.
     */
    public static void send(int id, long nonce, boolean copying) {
        PacketDistributor.sendToServer(new WandNpcPacket(id, nonce, copying, false));
    }

    /** Asks the server to flip one NPC's frozen state. */
    public static void toggleFreeze(int id, long nonce) {
        // copying is false here because the handler checks copying first and would otherwise take
        // the copy branch instead of the freeze branch.
        PacketDistributor.sendToServer(new WandNpcPacket(id, nonce, false, true));
    }

    /** Server side: serialize the requested NPC and swap the active clone snapshot for cloner jobs. */
    public static void handle(WandNpcPacket p, IPayloadContext context) {
        // The work is queued onto the server thread because it reads the level, entities and
        // player data.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // Stays null when a check rejects the request or an exception is caught. The finally
            // block still sends a Snapshot, so the client always gets an answer to its request
            // number, with null data.
            CompoundTag snapshot = null;
            try {
                // && binds tighter than ||, so the request is refused when NPC_GUI is missing, or
                // when OpsOnly is set and the player is not an op.
                if (!CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.NPC_GUI)
                        || CustomNpcs.OpsOnly && !player.server.getPlayerList().isOp(player.getGameProfile())) {
                    return;
                }
                Item tool = player.getMainHandItem().getItem();
                // Either the wand or the cloner may ask for a preview.
                if (tool != CustomItems.wand && tool != CustomItems.cloner) return;
                var entity = player.level().getEntity(p.entityId);
                // Ids that point to a non-NPC or a removed entity get a reply with null data.
                if (!(entity instanceof EntityNPCInterface npc) || entity.isRemoved()) return;
                if (p.copying) {
                    // Copying needs the cloner and NPC_CLONE; a wand holder asking to copy gets
                    // null data.
                    if (tool != CustomItems.cloner || !CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.NPC_CLONE)) return;
                    // The rider setting comes from the held cloner stack, the same flag that
                    // CopyRiders.handle writes.
                    CompoundTag captured = CloneMounts.captureForEditor(npc, CloneMounts.copyRiders(player.getMainHandItem()));
                    ServerCloneController.Instance.cleanTags(captured);
                    // A separate copy is stored, so the stored clone and the sent snapshot are
                    // independent tags; CopyRiders reads this stored tag back later.
                    PlayerData.get(player).cloned = captured.copy();
                    snapshot = captured;
                } else {
                    if (p.toggleFreeze) {
                        // A toggle is refused when the global FreezeNPCs option is on, when the
                        // player holds anything but the wand, or when NPC_FREEZE is missing.
                        if (CustomNpcs.FreezeNPCs
                                || tool != CustomItems.wand
                                || !CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.NPC_FREEZE)) return;
                        NpcControlAccess control = (NpcControlAccess) npc;
                        control.symebex$setFrozen(!control.symebex$isFrozen());
                        // Each player in the level is offered the new list; sendFreezeState itself
                        // skips players who do not hold the wand.
                        player.serverLevel().players().forEach(WandNpcPacket::sendFreezeState);
                    }
                    // The preview is the NPC's spawn data plus two extra keys the client reads.
                    snapshot = npc.writeSpawnData().copy();
                    // True when the NPC carries passengers or rides a vehicle itself.
                    snapshot.putBoolean("SymeBexHasRiders",
                            !npc.getPassengers().isEmpty() || npc.getVehicle() != null);
                    snapshot.putString("SymeBexPreviewType",
                            BuiltInRegistries.ENTITY_TYPE.getKey(npc.getType()).toString());
                    // Extension data is built only when preview providers exist. Passengers are
                    // stripped and id is set to the registry key, so the providers get a single
                    // entity tag.
                    if (ClonePreviewApi.hasProviders()) {
                        CompoundTag saved = npc.saveWithoutId(new CompoundTag());
                        saved.remove("Passengers");
                        saved.putString("id", snapshot.getString("SymeBexPreviewType"));
                        snapshot.put("SymeBexPreviewExtensions",
                                ClonePreviewApi.snapshot(saved, CustomNpcs.getLevelSaveDirectory()));
                    }
                }
            } catch (Exception e) {
                LoggerFactory.getLogger("symebex").error("[wand] NPC snapshot failed", e);
            } finally {
                // Runs even after an early return inside try, so rejected requests are answered
                // too.
                if (NetworkRegistry.hasChannel(player.connection, Snapshot.TYPE.id())) {
                    PacketDistributor.sendToPlayer(player, new Snapshot(p.entityId, p.request, p.copying, snapshot));
                }
            }
        });
    }

    /** Toggles rider capture on the held cloner. For a nonzero request it rebuilds the
     * stored clone tag server-side and answers with a correlated {@link Snapshot}. */
    public record CopyRiders(boolean enabled, long request) implements CustomPacketPayload {
        public static final Type<CopyRiders> TYPE = new Type<>(ResourceLocation.parse("symebex:clone_riders"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CopyRiders> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> { buf.writeBoolean(p.enabled); buf.writeLong(p.request); },
                buf -> new CopyRiders(buf.readBoolean(), buf.readLong())
        );

        @Override
        public Type<CopyRiders> type() {
            return TYPE;
        }

        /**
         * Applies the flag to the held cloner and syncs the stack through broadcastChanges. A
         * request of 0 means only the flag changes: there is no recapture and no reply.
         */
        public static void handle(CopyRiders p, IPayloadContext context) {
            context.enqueueWork(() -> {
                if (!(context.player() instanceof ServerPlayer player)) return;
                CompoundTag snapshot = null;
                try {
                    if (player.getMainHandItem().getItem() != CustomItems.cloner
                            || !CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.NPC_GUI)
                            || !CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.NPC_CLONE)
                            || CustomNpcs.OpsOnly
                            && !player.server.getPlayerList().isOp(player.getGameProfile())) return;
                    CloneMounts.setCopyRiders(player.getMainHandItem(), p.enabled);
                    player.inventoryMenu.broadcastChanges();
                    if (p.request == 0L) return;

                    // The stored clone carries a SymeBexCloneSource tag. Without a stored clone,
                    // the empty compound has no UUID, so the check below stops early.
                    CompoundTag previous = PlayerData.get(player).cloned;
                    // Only recapture when the stored clone still matches the live source entity.
                    CompoundTag source = previous != null ? previous.getCompound("SymeBexCloneSource") : new CompoundTag();
                    // Id is the entity's runtime id. The UUID comparison below guards against that
                    // id now belonging to a different entity.
                    var entity = player.level().getEntity(source.getInt("Id"));
                    if (entity == null || entity.isRemoved() || !source.hasUUID("UUID")
                            || !source.getUUID("UUID").equals(entity.getUUID())) return;
                    // Recaptures the same source with the new rider flag and replaces the stored
                    // clone, like the copy branch of WandNpcPacket.handle.
                    snapshot = CloneMounts.captureForEditor(entity, p.enabled);
                    ServerCloneController.Instance.cleanTags(snapshot);
                    PlayerData.get(player).cloned = snapshot.copy();
                } catch (IOException | RuntimeException error) {
                    LoggerFactory.getLogger("symebex")
                            .error("[clone] recapture failed", error);
                } finally {
                    // entityId -1 marks a clone recapture reply.
                    if (p.request != 0L && NetworkRegistry.hasChannel(player.connection, Snapshot.TYPE.id())) {
                        PacketDistributor.sendToPlayer(player, new Snapshot(-1, p.request, true, snapshot));
                    }
                }
            });
        }
    }

    /**
     * Server-to-client reply. request echoes the client's value, and data is null when the server
     * refused or failed.
     */
    public record Snapshot(int entityId, long request, boolean copying, CompoundTag data) implements CustomPacketPayload {
        public static final Type<Snapshot> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "wand_snapshot"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Snapshot> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> { buf.writeInt(p.entityId); buf.writeLong(p.request); buf.writeBoolean(p.copying); buf.writeNbt(p.data); },
                buf -> new Snapshot(buf.readInt(), buf.readLong(), buf.readBoolean(), buf.readNbt())
        );

        @Override
        public Type<Snapshot> type() {
            return TYPE;
        }

        public static void handle(Snapshot p, IPayloadContext context) {
            // Runs on the client thread, where WandPreviewReceiver consumes the reply.
            context.enqueueWork(() -> WandPreviewReceiver.accept(p));
        }
    }

    public static void setCopyRiders(boolean enabled) {
        // Request 0 changes only the cloner flag and asks for no reply.
        setCopyRiders(enabled, 0L);
    }

    public static void setCopyRiders(boolean enabled, long request) {
        PacketDistributor.sendToServer(new CopyRiders(enabled, request));
    }

    /**
     * Sends this player the list of frozen NPCs, but only if they hold the wand, have NPC_GUI and
     * have registered the FreezeState channel.
     */
    public static void sendFreezeState(ServerPlayer player) {
        if (player.getMainHandItem().getItem() != CustomItems.wand
                || !CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.NPC_GUI)
                || !NetworkRegistry.hasChannel(player.connection, FreezeState.TYPE.id())) return;

        IntArrayList ids = new IntArrayList();
        // Scans every entity in the player's level, so the cost grows with entity count on each
        // toggle.
        for (Entity entity : player.serverLevel().getAllEntities()) {
            if (entity instanceof EntityNPCInterface npc && !npc.isRemoved() && ((NpcControlAccess) npc).symebex$isFrozen()) {
                ids.add(npc.getId());
            }
        }
        // global mirrors FreezeNPCs, and allowed tells the client whether this player may toggle
        // single NPCs.
        PacketDistributor.sendToPlayer(player, new FreezeState(CustomNpcs.FreezeNPCs,
                CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.NPC_FREEZE), ids.toIntArray()));
    }

    /** Server freeze state for the client's wand display. */
    public record FreezeState(boolean global, boolean allowed, int[] ids) implements CustomPacketPayload {
        /**
         * Server-to-client payload; ids are entity runtime ids and are valid only for the level
         * they came from.
         */
        public static final Type<FreezeState> TYPE = new Type<>(ResourceLocation.parse("symebex:wand_freeze"));
        public static final StreamCodec<RegistryFriendlyByteBuf, FreezeState> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> {
                    // Ids are written as a var-int length followed by var-int values.
                    buf.writeBoolean(p.global); buf.writeBoolean(p.allowed); buf.writeVarIntArray(p.ids);
                },
                buf -> new FreezeState(buf.readBoolean(), buf.readBoolean(), buf.readVarIntArray())
        );

        @Override
        public Type<FreezeState> type() {
            return TYPE;
        }

        public static void handle(FreezeState p, IPayloadContext context) {
            // Passes the three fields to the client receiver on the client thread.
            context.enqueueWork(() -> WandPreviewReceiver.freezeState(p.global, p.allowed, p.ids));
        }
    }
}
