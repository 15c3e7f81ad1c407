/*
 * Client-to-server request that turns a linked group's script-sync flag on or off. The codec
 * writes the name, capped at 256 characters, and then the flag. On the server thread the handler
 * checks advanced-NPC permission and writes the flag through the group data's
 * LinkedScriptSyncAccess view. It then saves the controller and replies through
 * PacketLinkedScriptSyncQuery.answer, so the client's cached state follows the change.
 */
package bin.cnpcplus.linked.network;

import bin.cnpcplus.accessor.LinkedScriptSyncAccess;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import noppes.npcs.CustomNpcsPermissions;
import noppes.npcs.controllers.LinkedNpcController;

/** Turns script sync of the named linked group on or off; the server answers with the new State. */
public record PacketLinkedScriptSync(String name, boolean sync) implements CustomPacketPayload {
    public static final Type<PacketLinkedScriptSync> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "linked_script_sync"));
    /**
     * The reader must take the fields in the same order the writer puts them: the name first, then
     * the flag.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketLinkedScriptSync> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeUtf(p.name, 256); buf.writeBoolean(p.sync); },
            buf -> new PacketLinkedScriptSync(buf.readUtf(256), buf.readBoolean()));

    public Type<PacketLinkedScriptSync> type() { return TYPE; }

    public static void handle(PacketLinkedScriptSync p, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)
                    || !CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.NPC_ADVANCED)) return;
            LinkedNpcController controller = LinkedNpcController.Instance;
            // If no controller is loaded or no group has this name, data is null and there is
            // nothing to change.
            LinkedNpcController.LinkedData data = controller == null ? null : controller.getData(p.name);
            if (data != null) {
                ((LinkedScriptSyncAccess) data).symebex$setScriptSync(p.sync);
                // The flag lives in the group's NBT, so the controller is saved to keep it.
                controller.save();
            }
            // Replies even for an unknown group; that answer carries known=false, and the client
            // then drops its cached entry for the name.
            PacketLinkedScriptSyncQuery.answer(player, p.name);
        });
    }
}
