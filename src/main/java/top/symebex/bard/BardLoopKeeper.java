/*
 * Advances a looping Bard NPC's music once the current track has finished. Every guard failure
 * returns false, so the caller can call this on each tick. When the sound manager no longer
 * reports the track as playing, the track is stopped. The next song is picked from the song list
 * store, filtered by playability. It falls back to the bard's own song and plays through
 * BardSoundGuard.
 */
package top.symebex.bard;

import net.minecraft.client.Minecraft;

import noppes.npcs.client.controllers.MusicController;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.JobBard;

public final class BardLoopKeeper {
    private BardLoopKeeper() {}

    /**
     * 循环播放的 Bard 乐曲结束后，停止当前曲目并播放下一首可播放的歌曲。
     * 返回 true 表示已开始播放下一首。
     */
    public static boolean tickLoop(MusicController controller) {
        if (controller == null || controller.playing == null || !(controller.playingEntity instanceof EntityNPCInterface npc) || !(npc.job instanceof JobBard bard)) return false;
        if (!bard.isLooping) return false;
        // Returns while the current sound is still playing, so a track is only replaced after it
        // ends.
        if (Minecraft.m_91087_().m_91106_().m_120403_(controller.playing)) return false;
        if (controller.playingResource == null) return false;
        var oldSong = controller.playingResource.toString();
        if (oldSong.isEmpty()) return false;
        try {
            controller.stopMusic();
            var next = SongListStore.pick(bard, oldSong, BardSoundGuard::isPlayable);
            // If the list yields nothing playable, the bard's configured song is replayed instead.
            if ((next == null || next.isEmpty()) && BardSoundGuard.isPlayable(bard.song)) next = bard.song;
            return next != null && !next.isEmpty() && BardSoundGuard.play(controller, bard, next);
        } catch (Throwable failure) {
            // Any failure, including from the store or the stop call, warns once and resets the
            // controller.
            BardSoundGuard.failed(controller, oldSong, failure);
            return false;
        }
    }
}
