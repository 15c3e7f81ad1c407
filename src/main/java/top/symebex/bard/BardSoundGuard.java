/*
 * Validates Bard song ids against the client's sound registry and resources before playback, and
 * starts playback through either the streaming or normal path of the music controller. Problems
 * are logged at most once per song string in a process-wide set. When playback fails, the
 * controller is stopped, or its fields are cleared by hand if stopping also fails.
 */
package top.symebex.bard;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import noppes.npcs.client.controllers.MusicController;
import noppes.npcs.roles.JobBard;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@OnlyIn(Dist.CLIENT)
public final class BardSoundGuard {
    private static final Logger LOGGER = LoggerFactory.getLogger("symebex");
    /**
     * Song strings already warned about. Entries are never removed, so each distinct string is
     * logged at most once while the client runs.
     */
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    private BardSoundGuard() {}

    public static ResourceLocation parseLocation(String song) {
        // Rejects null, blank, or whitespace-padded strings without parsing. For example, "
        // mod:song" returns null rather than a trimmed id.
        return song == null || song.isBlank() || !song.equals(song.trim()) ? null : ResourceLocation.m_135820_(song);
    }

    /**
     * 播放前检查音效事件是否已注册、是否含有可用音频，以及选中的音频文件是否存在于资源中。
     */
    public static boolean isPlayable(String song) {
        var id = parseLocation(song);
        if (id == null) return reject(song, "invalid sound id");
        try {
            Minecraft minecraft = Minecraft.m_91087_();
            SoundManager manager = minecraft.m_91106_();
            WeighedSoundEvents event = manager.m_120384_(id);
            if (event == null) return reject(song, "unknown sound event");
            if (event == SoundManager.f_271159_ || event.m_7789_() <= 0) {
                return reject(song, "sound event has no available audio file");
            }
            // A fixed seed makes the check deterministic, but only the one weighted variant chosen
            // for seed 0 is checked for an existing file.
            Sound sound = event.m_213718_(RandomSource.m_216335_(0L));
            if (sound == SoundManager.f_120344_ || sound == SoundManager.f_271451_) {
                return reject(song, "sound event resolved to no audio file");
            }
            if (minecraft.m_91098_().m_213713_(sound.m_119790_()).isEmpty()) {
                return reject(song, "audio file " + sound.m_119790_() + " is missing");
            }
            return true;
        } catch (Throwable error) {
            return reject(song, "sound validation failed: " + error.getClass().getSimpleName());
        }
    }

    public static boolean play(MusicController controller, JobBard bard, String song) {
        // Playability is checked again here, so callers that already filtered still go through the
        // same validation.
        if (controller == null || bard == null || !isPlayable(song)) return false;
        try {
            if (bard.isStreamer) controller.playStreaming(song, bard.npc, false);
            else controller.playMusic(song, bard.npc, false);
            return true;
        } catch (Throwable error) {
            // 播放失败时记录警告并重置控制器的播放状态
            failed(controller, song, error);
            return false;
        }
    }

    public static void failed(MusicController controller, String song, Throwable error) {
        // This warning shares the once-per-song set with reject(), so a song that was rejected
        // earlier logs no playback-failure message.
        warnOnce(song, "playback failed: " + error.getClass().getSimpleName());
        if (controller == null) return;

        try {
            controller.stopMusic();
        } catch (Throwable ignored) {
            // 停止失败时直接清空播放状态
            controller.playing = null;
            controller.playingResource = null;
            controller.playingEntity = null;
        }
    }

    private static boolean reject(String song, String reason) {
        warnOnce(song, reason);
        return false;
    }

    private static void warnOnce(String song, String reason) {
        // A null song is logged and deduplicated under the fixed key "<null>".
        var key = song == null ? "<null>" : song;
        if (WARNED.add(key)) LOGGER.warn("[bard] Skipping unavailable BGM '{}': {}", key, reason);
    }
}
