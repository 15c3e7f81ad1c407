/*
 * Decides whether a player may hire one more follower NPC: it reads the configured cap, counts
 * followers in every server level whose stored owner UUID matches the player, and once the count
 * reaches the cap it sends that follower's own limit message and reports the hire as blocked.
 */
package top.symebex.follower;

import bin.cnpcplus.config.CnpcPlusConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.RoleFollower;

import top.symebex.accessor.RoleFollowerOwnerAccess;
import top.symebex.config.ServerConfigAccess;

public final class FollowerHireLimit {
    /**
     * Fallback cap passed to the config lookup.
     */
    private static final int DEFAULT_MAX_HIRED = 30;

    private FollowerHireLimit() {
    }

    public static boolean blockIfAtLimit(RoleFollower role, ServerPlayer player) {
        // A role that already has an owner is never blocked, so only a fresh hire is checked
        // against the cap.
        if (role == null || player == null || player.server == null || role.hasOwner()) return false;
        int max = ServerConfigAccess.integer(CnpcPlusConfig.MAX_HIRED_NPCS, DEFAULT_MAX_HIRED);
        // A cap of zero or below turns the limit off; with a cap of 30 and 30 owned followers, 30
        // < 30 fails and the hire is blocked.
        if (max <= 0 || countOwned(player) < max) return false;
        FollowerMessages.say(role, player, FollowerMessages.get(role).limit());
        return true;
    }

    private static int countOwned(ServerPlayer player) {
        int count = 0;
        String owner = player.getStringUUID();
        // Scans every entity of every level on each check, so the cost grows with the number of
        // entities.
        for (ServerLevel level : player.server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof EntityNPCInterface npc
                        && npc.role instanceof RoleFollower follower
                        && follower.hasOwner()
                        && follower instanceof RoleFollowerOwnerAccess access
                        && owner.equals(access.symebex$getOwnerUUID())) {
                    count++;
                }
            }
        }
        return count;
    }
}
