package bin.cnpcplus.playerdata;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import noppes.npcs.controllers.data.PlayerData;

// Handles player logout: writes the player's NPC-mod data to disk, so changes made since the last
// autosave are not lost with the player entity that holds them.
public final class PlayerDataLifecycle {

    private PlayerDataLifecycle() {
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity().level().isClientSide) { return; }
        PlayerData.get(event.getEntity()).save(false);
    }
}
