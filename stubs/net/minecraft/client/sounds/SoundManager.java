// Stand-in for Minecraft's SoundManager: keeps the set of playing sounds; nothing is heard.
package net.minecraft.client.sounds;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    private final Set<SoundInstance> playing = new LinkedHashSet<>();

    public void play(SoundInstance sound) {
        if (sound != null && sound.canPlaySound()) {
            playing.add(sound);
        }
    }

    /**
     * The delay is ignored and the sound joins playing at once; Minecraft starts it after that
     * many ticks.
     */
    public void playDelayed(SoundInstance sound, int delay) {
        play(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public void stop() {
        playing.clear();
    }

    public void stop(net.minecraft.resources.ResourceLocation location, SoundSource source) {
        playing.removeIf(sound -> (location == null || location.equals(sound.getLocation()))
                && (source == null || source == sound.getSource()));
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    public void pause() {
    }

    public void resume() {
    }
}
