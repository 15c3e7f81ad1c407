package bin.cnpcplus.playerdata;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.PlayerScriptData;
import noppes.npcs.shared.common.util.LogWriter;

// Handles PlayerEvent.Clone (respawn, leaving the End): the new player entity takes over the old one's
// NPC-mod data, including what was not saved yet.
public final class PlayerRespawnFix {

    private PlayerRespawnFix() {
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (event.getEntity().level().isClientSide) { return; }

        Player oldPlayer = event.getOriginal();
        Player newPlayer = event.getEntity();

        try {
            PlayerData playerData = PlayerData.get(oldPlayer);
            if (playerData == null) { return; }
            // The tag is taken from the old player's data before the new player's data is looked
            // up.
            CompoundTag compound = playerData.getNBT().copy();

            PlayerData newPlayerData = PlayerData.get(newPlayer);
            // Stops when the new player has no data, or already holds the same object, so the
            // data is not loaded onto itself.
            if (newPlayerData == null || newPlayerData == playerData) { return; }

            // References move to the new player before the tag is applied.
            newPlayerData.player = newPlayer;
            newPlayerData.playerLevel = newPlayer.experienceLevel;
            newPlayerData.scriptData = new PlayerScriptData(newPlayer);

            newPlayerData.setNBT(newPlayer.registryAccess(), compound);
            newPlayerData.updateClient = true;
        } catch (Throwable t) {
            LogWriter.except(t);
        }
    }
}
