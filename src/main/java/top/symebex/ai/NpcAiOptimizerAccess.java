/*
 * Reads the NPC AI throttling settings from server config, each getter passing its own default to
 * ServerConfigAccess, and offers shouldRun to spread periodic work across ticks by entity id.
 * scriptsEnabled reports whether an NPC has scripts switched on.
 */
package top.symebex.ai;

import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.ModConfigSpec;

import noppes.npcs.entity.EntityNPCInterface;

import top.symebex.config.NpcAiOptimizerConfig;
import top.symebex.config.ServerConfigAccess;

public final class NpcAiOptimizerAccess {
    private NpcAiOptimizerAccess() {
    }

    public static boolean enabled() {
        return safeBool(NpcAiOptimizerConfig.ENABLED, true);
    }

    public static int targetInterval() {
        return safeInt(NpcAiOptimizerConfig.TARGET_SEARCH_INTERVAL_TICKS, 20);
    }

    public static boolean staggerTargets() {
        return safeBool(NpcAiOptimizerConfig.STAGGER_TARGET_SEARCHES, true);
    }

    public static int maxAggroRange() {
        // Default 0 is passed as the fallback value.
        return safeInt(NpcAiOptimizerConfig.MAX_EFFECTIVE_AGGRO_RANGE, 0);
    }

    public static boolean updateWhenScriptsDisabled() {
        return safeBool(NpcAiOptimizerConfig.UPDATE_EVENT_WHEN_SCRIPTS_DISABLED, true);
    }

    public static int updateInterval() {
        return safeInt(NpcAiOptimizerConfig.UPDATE_EVENT_INTERVAL_TICKS, 10);
    }

    public static boolean collideWhenScriptsDisabled() {
        return safeBool(NpcAiOptimizerConfig.COLLIDE_SCAN_WHEN_SCRIPTS_DISABLED, true);
    }

    public static int collideInterval() {
        return safeInt(NpcAiOptimizerConfig.COLLIDE_SCAN_INTERVAL_TICKS, 4);
    }

    /**
     * True for a null entity, an interval of 1 or less, or no level; otherwise once per interval
     * ticks. Example: interval 20, game time 1000, id 7 gives floorMod(1007, 20) = 7, so this
     * entity runs at 1013, 1033 and so on while other ids fall on other ticks; floorMod keeps the
     * remainder non-negative.
     */
    public static boolean shouldRun(Entity entity, int interval) {
        return entity == null || interval <= 1 || entity.level() == null
            || Math.floorMod(entity.level().getGameTime() + entity.getId(), interval) == 0;
    }

    public static boolean scriptsEnabled(EntityNPCInterface npc) {
        return npc != null && npc.script != null && npc.script.getEnabled();
    }

    private static boolean safeBool(ModConfigSpec.BooleanValue value, boolean fallback) {
        return ServerConfigAccess.bool(value, fallback);
    }

    private static int safeInt(ModConfigSpec.IntValue value, int fallback) {
        return ServerConfigAccess.integer(value, fallback);
    }
}
