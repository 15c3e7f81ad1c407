/*
 * Carries a single flag for ALLOW_INVISIBLE_NPC_INTERACTION in both directions over the shared
 * config channel. When it reaches the server from a player, the player's permission is checked and
 * the value is set and saved. The same packet is then broadcast to every client. On a client the
 * handler only sets the value.
 */
package top.symebex.config.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import top.symebex.config.NpcInteractionConfig;

public record PacketNpcInteractionConfig(boolean enabled) {
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(enabled);
    }

    public static PacketNpcInteractionConfig decode(FriendlyByteBuf buf) {
        return new PacketNpcInteractionConfig(buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued so the config change runs on the main thread rather than the network thread.
        context.enqueueWork(() -> {
            if (context.getDirection() == NetworkDirection.PLAY_TO_SERVER) {
                ServerPlayer player = context.getSender();
                if (player == null) {
                    return;
                }
                // Refused unless the sender passes m_20310_(2) or the server's m_7779_ accepts its
                // m_36316_(); the sender gets a translated message instead.
                if (!player.m_20310_(2) && !player.f_8924_.m_7779_(player.m_36316_())) {
                    player.m_5661_(Component.m_237115_("symebex.config.server.noperm"), false);
                    return;
                }
                // If the set or save throws, nothing is broadcast, so clients keep their old
                // value.
                try {
                    NpcInteractionConfig.ALLOW_INVISIBLE_NPC_INTERACTION.set(enabled);
                    NpcInteractionConfig.ALLOW_INVISIBLE_NPC_INTERACTION.save();
                } catch (RuntimeException ex) {
                    player.m_5661_(Component.m_237115_("symebex.config.server.saveFailed"), false);
                    return;
                }
                // Rebroadcasts this same packet. Each client handles it in the else branch below,
                // which only sets the value and does not save.
                ConfigPacketHandler.CHANNEL.send(PacketDistributor.ALL.noArg(), this);
            } else {
                NpcInteractionConfig.ALLOW_INVISIBLE_NPC_INTERACTION.set(enabled);
            }
        });
        // Marked handled right away, since the queued work runs later.
        context.setPacketHandled(true);
    }
}
