/*
 * Carries one edited trigger compound from client to server as NBT. Its handler defers work to the
 * main thread and passes the compound, with the sending player, to QuestTriggers.save.
 */
package top.symebex.questtrigger.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import top.symebex.questtrigger.QuestTriggers;

/** Client to server: a trigger edited on the quest trigger screen, to store. */
public record PacketSaveTriggerData(CompoundTag trigger) implements CustomPacketPayload {
    public static final Type<PacketSaveTriggerData> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "quest_trigger_save"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSaveTriggerData> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeNbt(p.trigger),
            buf -> new PacketSaveTriggerData(buf.readNbt())
    );

    @Override
    public Type<PacketSaveTriggerData> type() {
        return TYPE;
    }

    public static void handle(PacketSaveTriggerData packet, IPayloadContext context) {
        // enqueueWork runs the save on the main thread rather than the network thread.
        context.enqueueWork(() -> {
            // The save is skipped when the context's player is not a ServerPlayer.
            if (context.player() instanceof ServerPlayer player) QuestTriggers.save(player, packet.trigger);
        });
    }
}
