/*
 * Tells clients the server's armour, teleport range and hired NPC limit settings, and applies them
 * to the client's copy of the config. A packet is written as a boolean, two ints and then a
 * trailing string bounded by MAX_MESSAGE_LENGTH. decode reads these back in exactly the same
 * order.
 */
package top.symebex.config.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import top.symebex.config.SymeBexServerConfig;

public class PacketServerConfigSync {
    
    /**
     * Byte bound for the trailing string. encode and decode must pass the same value, or reading
     * the buffer goes wrong.
     */
    private static final int MAX_MESSAGE_LENGTH = 512;
    
    private final boolean realArmorEnabled;
    private final int followerTeleportRange;
    private final int maxHiredNpcs;
    
    public PacketServerConfigSync(boolean realArmorEnabled, int followerTeleportRange, int maxHiredNpcs) {
        this.realArmorEnabled = realArmorEnabled;
        this.followerTeleportRange = followerTeleportRange;
        this.maxHiredNpcs = maxHiredNpcs;
    }
    
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(realArmorEnabled);
        buf.m_130130_(followerTeleportRange);
        buf.m_130130_(maxHiredNpcs);
        buf.m_130072_("", MAX_MESSAGE_LENGTH);
    }
    
    public static PacketServerConfigSync decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the two m_130242_ reads fill
        // followerTeleportRange and then maxHiredNpcs, matching the order in encode.
        PacketServerConfigSync packet = new PacketServerConfigSync(buf.readBoolean(), buf.m_130242_(), buf.m_130242_());
        // Reads the trailing string so the whole payload is consumed; the result is not used.
        buf.m_130136_(MAX_MESSAGE_LENGTH);
        return packet;
    }
    
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // The values are applied exactly as received. If any set throws, the error is dropped
            // and the values already set stay in place.
            try {
                SymeBexServerConfig.RealArmorEnabled.set(this.realArmorEnabled);
                SymeBexServerConfig.FollowerTeleportRange.set(this.followerTeleportRange);
                SymeBexServerConfig.MaxHiredNpcs.set(this.maxHiredNpcs);
            } catch (Throwable ignored) {}
        });
        ctx.get().setPacketHandled(true);
    }
}
