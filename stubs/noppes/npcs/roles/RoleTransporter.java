// Stand-in for the NPC mod's RoleTransporter: only what this project uses.
package noppes.npcs.roles;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.controllers.TransportController;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.TransportLocation;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.server.SPacketDimensionTeleport;

public class RoleTransporter extends RoleInterface {
    public int transportId = -1;
    public String name = "";

    public RoleTransporter(EntityNPCInterface npc) {
        super(npc, 4);
    }

    @Override
    public CompoundTag save(CompoundTag compound) {
        compound.putInt("TransporterId", transportId);
        return compound;
    }

    @Override
    public void load(CompoundTag compound) {
        transportId = compound.contains("TransporterId") ? compound.getInt("TransporterId") : -1;
        TransportLocation location = getLocation();
        if (location != null) {
            name = location.name;
        }
    }

    public TransportLocation getLocation() {
        if (npc == null || npc.isClientSide()) {
            return null;
        }
        return TransportController.getInstance().getTransport(transportId);
    }

    public boolean hasTransport() {
        TransportLocation location = getLocation();
        return location != null && location.id == transportId;
    }

    public void setTransport(TransportLocation location) {
        transportId = location.id;
        name = location.name;
    }

    @Override
    public void interact(Player player) {
        if (hasTransport()) {
            unlock(player, getLocation());
        }
    }

    // Makes the location known to the player.
    public void unlock(Player player, TransportLocation location) {
        if (location == null || player == null) {
            return;
        }
        PlayerData data = PlayerData.get(player);
        if (data.transportData.transports.add(location.id)) {
            player.sendSystemMessage(Component.translatable("transporter.unlock", location.name));
        }
    }

    // Sends the player to one of the named locations it knows.
    public void transport(ServerPlayer player, String locationName) {
        TransportLocation location = TransportController.getInstance().getTransport(locationName);
        if (location == null || !location.isDefault() && !PlayerData.get(player).transportData.transports.contains(location.id)) {
            return;
        }
        SPacketDimensionTeleport.teleportPlayer(player, location.pos.getX(), location.pos.getY(), location.pos.getZ(),
                location.dimension);
    }
}
