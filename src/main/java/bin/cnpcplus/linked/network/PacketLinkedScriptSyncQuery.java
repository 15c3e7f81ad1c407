/*
 * Client-to-server question about whether a linked group syncs scripts. The handler runs on the
 * server thread and calls answer, which PacketLinkedScriptSync also calls after a change. answer
 * reads the flag from the group's data and sends a PacketLinkedScriptSyncState back to that one
 * player only.
 */
package bin.cnpcplus.linked.network;

import bin.cnpcplus.accessor.LinkedScriptSyncAccess;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import noppes.npcs.CustomNpcsPermissions;
import noppes.npcs.controllers.LinkedNpcController;

/** Asks the server whether the named linked group syncs scripts; the answer is a State. */
public record PacketLinkedScriptSyncQuery(String name) implements CustomPacketPayload {
    public static final Type<PacketLinkedScriptSyncQuery> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "linked_script_sync_query"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketLinkedScriptSyncQuery> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUtf(p.name, 256), buf -> new PacketLinkedScriptSyncQuery(buf.readUtf(256)));

    public Type<PacketLinkedScriptSyncQuery> type() { return TYPE; }

    public static void handle(PacketLinkedScriptSyncQuery p, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a server player can be answered; any other sender is ignored.
            if (context.player() instanceof ServerPlayer player) answer(player, p.name);
        });
    }

    /** Linked groups are edited from the NPC's advanced page, so its permission is asked for. */
    static void answer(ServerPlayer player, String name) {
        // A player without the permission gets no reply at all, so their client keeps whatever
        // state it had before.
        if (!CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.NPC_ADVANCED)) return;
        // Data is null when no controller is loaded or no group has this name.
        LinkedNpcController.LinkedData data = LinkedNpcController.Instance == null ? null
                : LinkedNpcController.Instance.getData(name);
        // A missing group is sent as known=false, sync=false. A group "guards" with the flag set
        // is sent as ("guards", true, true).
        PacketDistributor.sendToPlayer(player, new PacketLinkedScriptSyncState(name, data != null,
                data != null && ((LinkedScriptSyncAccess) data).symebex$isScriptSync()));
    }
}
