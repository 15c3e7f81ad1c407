/*
 * Decides whether a Bard NPC's music should stop: when the NPC dies or is killed, when it was
 * removed and the player is close by, or when off-range stopping is enabled and the player has
 * left the range box.
 */
package top.symebex.bard;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.client.controllers.MusicController;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.JobBard;

public final class BardRangeGuard {
    /**
     * Squared distance, so 1024 means within 32 blocks of the removed NPC's last position.
     */
    private static final double DELETED_NEAR_SQR = 1024.0D;
    private BardRangeGuard() {}

    /**
     * NPC 死亡时停止；已移除的 NPC 只有玩家紧邻其最后位置时才立即停止。
     * 开启离开范围停止时，玩家不在范围内也会停止。
     */
    public static boolean shouldStop(MusicController controller) {
        if (controller == null || controller.playing == null || !(controller.playingEntity instanceof EntityNPCInterface npc) || !(npc.job instanceof JobBard bard)) return false;
        if (npc.m_21224_()) return true;
        if (npc.m_213877_()) {
            var player = Minecraft.m_91087_().f_91074_;
            if (player == null) return true;
            if (player.m_20275_(npc.m_20185_(), npc.m_20186_(), npc.m_20189_()) <= DELETED_NEAR_SQR) return true;
        } else if (npc.isKilled()) return true;
        if (!bard.hasOffRange) return false;
        var player = Minecraft.m_91087_().f_91074_;
        if (player == null) return false;
        // The bounding box is inflated by maxRange horizontally and half of it vertically. For
        // example, maxRange 20 grows it by 20, 10 and 20 blocks on x, y and z.
        return !npc.m_9236_().m_45976_(Player.class, npc.m_20191_().m_82377_(bard.maxRange, bard.maxRange / 2d, bard.maxRange)).contains(player);
    }
}
