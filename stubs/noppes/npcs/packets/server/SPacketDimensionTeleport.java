// Stand-in for the NPC mod's SPacketDimensionTeleport: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;

// Moves the player to the same coordinates in another dimension.
public class SPacketDimensionTeleport extends PacketServerBasic {
    public static final Type<SPacketDimensionTeleport> TYPE = Packets.type("dimension_teleport");
    private final ResourceLocation dimension;

    public SPacketDimensionTeleport(ResourceLocation dimension) {
        this.dimension = dimension;
    }

    @Override
    public Type<SPacketDimensionTeleport> type() {
        return TYPE;
    }

    @Override
    protected void handle() {
        teleportPlayer(player, player.getX(), player.getY(), player.getZ(), ResourceKey.create(Registries.DIMENSION, dimension));
    }

    public static void teleportPlayer(ServerPlayer player, double x, double y, double z, ResourceKey<Level> dimension) {
        ServerLevel level = player.getServer().getLevel(dimension);
        if (level == null) {
            return;
        }
        player.teleportTo(level, x, y, z, player.getYRot(), player.getXRot());
    }
}
