// Stand-in for the NPC mod's MusicController: only what this project uses.
package noppes.npcs.client.controllers;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

// The song a bard plays on this client, and the entity playing it.
public class MusicController {
    public static MusicController Instance = new MusicController();

    public SoundInstance playing;
    public ResourceLocation playingResource;
    public Entity playingEntity;

    public void stopMusic() {
        if (playing != null) {
            Minecraft.getInstance().getSoundManager().stop(playing);
        }
        playing = null;
        playingResource = null;
        playingEntity = null;
    }

    public void playStreaming(String music, Entity entity, boolean loop) {
        playMusic(music, entity, loop);
    }

    public void playMusic(String music, Entity entity, boolean loop) {
        stopMusic();
        playingResource = ResourceLocation.parse(music);
        playingEntity = entity;
        playing = new SimpleSoundInstance(playingResource, SoundSource.RECORDS, 1f, 1f,
                SoundInstance.createUnseededRandom(), loop, 0, SoundInstance.Attenuation.LINEAR,
                entity.getX(), entity.getY(), entity.getZ(), false);
        Minecraft.getInstance().getSoundManager().play(playing);
    }
}
