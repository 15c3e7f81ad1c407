package bin.cnpcplus.playerdata;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import noppes.npcs.entity.EntityNPCInterface;

// Handles player logout: takes the player's entity id out of every loaded NPC's tracking set.
public final class PlayerTrackingCleanup {

    private PlayerTrackingCleanup() {
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        MinecraftServer server = event.getEntity().getServer();
        if (server == null) { return; }
        // An NPC's reset adds every player of its level that can see it, also players it is never
        // seen by and so never told of stopping, and entity ids are handed out again later.
        int id = event.getEntity().getId();
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof EntityNPCInterface npc) {
                    npc.tracking.remove(id);
                }
            }
        }
    }
}
