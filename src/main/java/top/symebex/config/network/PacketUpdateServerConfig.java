/*
 * Lets a client ask the server to change three server config values. The server checks that the
 * sender may do this, bounds the two numbers, then stores and saves the result. On success it
 * broadcasts a PacketServerConfigSync with the stored values to every client. Its wire layout
 * matches the sync packet field for field.
 */
package top.symebex.config.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import top.symebex.config.SymeBexServerConfig;

public class PacketUpdateServerConfig {
    
    /**
     * Byte bound for the trailing string; encode and decode must use the same value.
     */
    private static final int MAX_MESSAGE_BYTES = 512;
    
    private final boolean realArmorEnabled;
    private final int followerTeleportRange;
    private final int maxHiredNpcs;
    
    public PacketUpdateServerConfig(boolean realArmorEnabled, int followerTeleportRange, int maxHiredNpcs) {
        this.realArmorEnabled = realArmorEnabled;
        this.followerTeleportRange = followerTeleportRange;
        this.maxHiredNpcs = maxHiredNpcs;
    }
    
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(this.realArmorEnabled);
        buf.m_130130_(this.followerTeleportRange);
        buf.m_130130_(this.maxHiredNpcs);
        buf.m_130072_("", MAX_MESSAGE_BYTES);
    }
    
    public static PacketUpdateServerConfig decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the reads follow the order in encode.
        PacketUpdateServerConfig packet = new PacketUpdateServerConfig(buf.readBoolean(), buf.m_130242_(), buf.m_130242_());
        buf.m_130136_(MAX_MESSAGE_BYTES);
        return packet;
    }
    
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // Without a sender or its f_8924_ server, the permission check below cannot run, so
            // the request is ignored.
            if (sender == null || sender.f_8924_ == null) return;
            
            // Refused unless the sender passes m_20310_(2) or the server's m_7779_ accepts its
            // m_36316_(); the sender is told with a translated message.
            if (!sender.m_20310_(2) && !sender.f_8924_.m_7779_(sender.m_36316_())) {
                sender.m_5661_(Component.m_237115_("symebex.config.server.noperm"), false);
                return;
            }
            
            // Both numbers pass through Mth.m_14045_, with bounds 1 and 64 for the teleport range
            // and 1 and 10000 for the NPC limit. Only these results are stored and broadcast,
            // never the raw client values.
            int clampedTeleportRange = Mth.m_14045_(this.followerTeleportRange, 1, 64);
            int clampedMaxHiredNpcs = Mth.m_14045_(this.maxHiredNpcs, 1, 10000);
            
            // A throw from any set or from the save ends handling here: the sender gets a message
            // and no sync is sent.
            try {
                SymeBexServerConfig.RealArmorEnabled.set(this.realArmorEnabled);
                SymeBexServerConfig.FollowerTeleportRange.set(clampedTeleportRange);
                SymeBexServerConfig.MaxHiredNpcs.set(clampedMaxHiredNpcs);
                SymeBexServerConfig.RealArmorEnabled.save();
            } catch (Throwable t) {
                sender.m_5661_(Component.m_237115_("symebex.config.server.saveFailed"), false);
                return;
            }
            
            // Sent to all connected clients, the sender included, so every client holds what the
            // server stored.
            ConfigPacketHandler.CHANNEL.send(PacketDistributor.ALL.noArg(), new PacketServerConfigSync(this.realArmorEnabled, clampedTeleportRange, clampedMaxHiredNpcs));
        });
        ctx.get().setPacketHandled(true);
    }
}
