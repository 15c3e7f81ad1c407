// Stand-in for Minecraft's LerpingBossEvent: only what this project uses.
package net.minecraft.client.gui.components;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class LerpingBossEvent extends BossEvent {
    public LerpingBossEvent(UUID id, Component name, float progress, BossBarColor color, BossBarOverlay overlay,
            boolean darkenScreen, boolean playMusic, boolean createWorldFog) {
        super(id, name, color, overlay);
        // Progress is set outright; Minecraft's LerpingBossEvent eases toward new values over
        // time.
        this.progress = progress;
        setDarkenScreen(darkenScreen);
        setPlayBossMusic(playMusic);
        setCreateWorldFog(createWorldFog);
    }
}
