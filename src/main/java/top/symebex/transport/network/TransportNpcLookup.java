/*
 * Server-side lookups around CustomNPCs entities: an edit-permission check, a search for an NPC by
 * entity id, and a scan for the station ids at which live transporter NPCs currently stand. All
 * three only read the player's level or server and keep no state of their own.
 */
package top.symebex.transport.network;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import noppes.npcs.CustomNpcsPermissions;
import noppes.npcs.NoppesUtilServer;
import noppes.npcs.controllers.data.TransportLocation;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.RoleTransporter;

/**
 * 按实体 ID 查找 NPC, 以及收集被交通 NPC 占用的站点 ID。
 */
public final class TransportNpcLookup {
    private TransportNpcLookup() {
    }

    /**
     * 前置判定: 玩家正在编辑 {@code npc} (引用相等) 且持有 NPC_ADVANCED 权限。
     */
    public static boolean canEdit(ServerPlayer player, EntityNPCInterface npc) {
        if (npc == null || NoppesUtilServer.getEditingNpc(player) != npc)
            return false;
        return CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.NPC_ADVANCED);
    }

    /**
     * 在玩家所在世界查找指定 ID 的 NPC; 找不到返回 null.
     *
     * <p>优先扫 ServerLevel 的全部实体, 再回退到玩家周围 32 格内的 NPC.
     */
    public static EntityNPCInterface find(ServerPlayer player, int id) {
        if (player == null || player.level() == null)
            return null;
        // The full scan covers every loaded entity in the level regardless of distance; the
        // 32-block box below is reached only when it finds nothing or the level is not a
        // ServerLevel.
        if (player.level() instanceof ServerLevel sl)
            for (Entity e : sl.getAllEntities())
                if (e instanceof EntityNPCInterface npc && npc.getId() == id)
                    return npc;
        // inflate(32, 32, 32) grows the player's box by 32 blocks on every side, so it spans the
        // player's box plus 64 along each axis.
        for (EntityNPCInterface npc : player.level().getEntitiesOfClass(EntityNPCInterface.class,
                player.getBoundingBox().inflate(32, 32, 32)))
            if (npc.getId() == id)
                return npc;
        return null;
    }

    /**
     * 扫描服务器所有世界的交通 NPC, 返回它们当前站点的 {@link TransportLocation#id}.
     */
    public static Set<Integer> liveTransportIds(ServerPlayer player) {
        // A set, so two transporters standing at the same station contribute one id.
        Set<Integer> ids = new HashSet<>();
        if (player == null || player.server == null)
            return ids;
        // Every loaded level is scanned, not just the player's; the player only supplies the
        // server.
        for (ServerLevel level : player.server.getAllLevels())
            for (Entity e : level.getAllEntities())
                // 角色类型 4 = 交通员
                if (e instanceof EntityNPCInterface npc && npc.role != null
                        && npc.role.getType() == 4) {
                    // The cast relies on role type 4 always being a RoleTransporter.
                    RoleTransporter role = (RoleTransporter) npc.role;
                    TransportLocation loc = role.getLocation();
                    if (loc != null)
                        ids.add(loc.id);
                }
        return ids;
    }
}
