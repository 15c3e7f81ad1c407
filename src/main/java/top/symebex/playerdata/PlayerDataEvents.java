/*
 * Keeps PlayerData attached to players across entity cloning and saves it on a rolling schedule.
 * onPlayerClone reads the old player's PlayerData NBT and loads it into the new player's
 * capability instance, rebinding that instance to the new entity and flagging a client update.
 * onServerTick counts end-phase server ticks in the static tickCounter and saves each online
 * player's data once per interval. Players are offset by their list position so their saves land
 * on different ticks.
 */
package top.symebex.playerdata;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.server.ServerLifecycleHooks;

import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.PlayerScriptData;
import noppes.npcs.shared.common.util.LogWriter;

public final class PlayerDataEvents {

    private PlayerDataEvents() {
    }

    /** 每 6000 tick（5 分钟）自动保存一次，按玩家序号错开 */
    private static final int AUTOSAVE_INTERVAL = 6000;
    /**
     * Incremented once per end-phase server tick; combined with each player's list index to decide
     * who saves on that tick.
     */
    private static int tickCounter = 0;

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Returns without copying when the new entity's level has its f_46443_ flag set.
        if (event.getEntity().m_9236_().f_46443_) { return; }

        Player oldPlayer = event.getOriginal();
        Player newPlayer = event.getEntity();

        try {
            PlayerData playerData = PlayerData.get(oldPlayer);
            if (playerData == null) { return; }
            CompoundTag compound = playerData.getNBT().m_6426_();

            PlayerData newPlayerData = newPlayer
                    .getCapability(PlayerData.PLAYERDATA_CAPABILITY, null)
                    .orElse(null);
            // Stops when the new entity has no capability, or when it already holds the very same
            // PlayerData instance.
            if (newPlayerData == null || newPlayerData == playerData) { return; }

            newPlayerData.player = newPlayer;
            newPlayerData.playerLevel = newPlayer.f_36078_;
            newPlayerData.scriptData = new PlayerScriptData(newPlayer);

            newPlayerData.setNBT(compound);
            newPlayerData.updateClient = true;
        } catch (Throwable t) {
            // Any failure is logged instead of being thrown out of the event handler.
            LogWriter.except(t);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) { return; }
        tickCounter++;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) { return; }
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        if (players.isEmpty()) { return; }

        for (int i = 0; i < players.size(); i++) {
            // Player i saves when tickCounter + i is a multiple of 6000: player 0 at ticks 6000
            // and 12000, player 1 at 5999 and 11999.
            if (Math.floorMod(tickCounter + i, AUTOSAVE_INTERVAL) == 0) {
                try {
                    // A failing save is swallowed so the remaining players checked on this tick
                    // still get saved.
                    PlayerData.get(players.get(i)).save(false);
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
