// Stand-in for the NPC mod's SPacketPlayerTransport: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.world.item.ItemStack;
import noppes.npcs.controllers.TransportController;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.TransportLocation;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;

// Travels to a known transport location by name.
public class SPacketPlayerTransport extends PacketServerBasic {
    public static final Type<SPacketPlayerTransport> TYPE = Packets.type("player_transport");
    private final String name;

    public SPacketPlayerTransport(String name) {
        this.name = name;
    }

    @Override
    public Type<SPacketPlayerTransport> type() {
        return TYPE;
    }

    @Override
    public boolean toolAllowed(ItemStack item) {
        return true;
    }

    @Override
    protected void handle() {
        TransportLocation location = TransportController.getInstance().getTransport(name);
        if (location == null) {
            return;
        }
        if (!location.isDefault() && !PlayerData.get(player).transportData.transports.contains(location.id)) {
            return;
        }
        SPacketDimensionTeleport.teleportPlayer(player, location.pos.getX() + 0.5, location.pos.getY(),
            location.pos.getZ() + 0.5, location.dimension);
    }
}
