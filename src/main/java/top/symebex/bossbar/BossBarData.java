/*
 * Keeps boss-bar settings for each NPC display in a weak map, and on the server keeps the colour
 * for each boss event. Reads fall back to the NPC's own bar mode and its legacy colour index. put
 * and nativeMode store new settings and then call visibility, which uses sync to send the colour
 * to every player of the boss event, flagged as removed while the bar is hidden.
 */
package top.symebex.bossbar;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataDisplay;

/** Keeps boss-bar display settings server-side and pushes changed colours to viewing clients. */
public final class BossBarData {
    private static final Map<DataDisplay, BossBarSettings> SETTINGS = new WeakHashMap<>();
    private static final Map<ServerBossEvent, Integer> COLORS = new WeakHashMap<>();

    private BossBarData() {}

    public static synchronized BossBarSettings get(DataDisplay display) {
        // The fallback is built on each call but never stored. With no entry, mode 1 and colour
        // index 2 give settings (1, 0xFF5555).
        return SETTINGS.getOrDefault(display, new BossBarSettings(
                display.getBossbar(), BossBarSettings.legacyColor(display.getBossColor())));
    }

    public static synchronized void put(EntityNPCInterface npc, BossBarSettings settings) {
        SETTINGS.put(npc.display, settings);
        npc.display.setBossbar(settings.mode());
        npc.updateClient = true;
        // The colour is recorded and sent only on the server side, and only once the NPC has a
        // boss event.
        if (!npc.isClientSide() && npc.bossInfo != null) {
            COLORS.put(npc.bossInfo, settings.rgb());
            visibility(npc.bossInfo);
        }
    }

    /** Changes the mode while keeping the stored colour. */
    public static synchronized void nativeMode(EntityNPCInterface npc, int mode) {
        BossBarSettings previous = get(npc.display);
        SETTINGS.put(npc.display, new BossBarSettings(mode, previous.rgb()));
        if (!npc.isClientSide() && npc.bossInfo != null) {
            COLORS.put(npc.bossInfo, previous.rgb());
            visibility(npc.bossInfo);
        }
    }

    public static synchronized void sync(ServerBossEvent boss, ServerPlayer player, boolean removed) {
        Integer rgb = COLORS.get(boss);
        // Nothing is sent for a boss event with no recorded colour.
        if (rgb != null) BossBarPacket.send(player, boss.getId(), rgb, removed);
    }

    public static void visibility(ServerBossEvent boss) {
        for (ServerPlayer player : boss.getPlayers())
            sync(boss, player, !boss.isVisible());
    }
}
