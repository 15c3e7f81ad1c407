package bin.cnpcplus.playerdata;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import noppes.npcs.controllers.data.PlayerData;

// Handles the end of each server tick: saves every online player's NPC-mod data once per 6000 ticks.
public final class PlayerAutoSave {

    private PlayerAutoSave() {
    }

    /** 每 6000 tick（5 分钟）自动保存一次，按玩家序号错开 */
    private static final int AUTOSAVE_INTERVAL = 6000;
    /**
     * Counts server ticks and is never reset; floorMod below keeps the result in 0..5999 even after
     * the int wraps negative.
     */
    private static int tickCounter = 0;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        tickCounter++;
        List<ServerPlayer> players = event.getServer().getPlayerList().getPlayers();
        for (int i = 0; i < players.size(); i++) {
            // Each player saves once per 6000 ticks, offset by list index. With three players,
            // ticks 5998, 5999 and 6000 save players 2, 1 and 0, so the saves do not land on one
            // tick.
            if (Math.floorMod(tickCounter + i, AUTOSAVE_INTERVAL) == 0) {
                try {
                    // A failing save is dropped so the remaining players are still saved.
                    PlayerData.get(players.get(i)).save(false);
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
