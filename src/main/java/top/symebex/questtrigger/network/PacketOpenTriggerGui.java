package top.symebex.questtrigger.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import top.symebex.questtrigger.client.QuestTriggerPacketClientHandler;

/**
 * Server to client: the trigger to edit ("Trigger") and every saved trigger ("Triggers"). The
 * open flag is false on the answer to a save, which only refreshes the client's copy.
 */
public record PacketOpenTriggerGui(boolean open, CompoundTag data) implements CustomPacketPayload {
    public static final Type<PacketOpenTriggerGui> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "quest_trigger_open"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketOpenTriggerGui> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeBoolean(p.open); buf.writeNbt(p.data); },
            buf -> new PacketOpenTriggerGui(buf.readBoolean(), buf.readNbt())
    );

    @Override
    public Type<PacketOpenTriggerGui> type() {
        return TYPE;
    }

    public static void handle(PacketOpenTriggerGui packet, IPayloadContext context) {
        context.enqueueWork(() -> QuestTriggerPacketClientHandler.open(packet));
    }
}
