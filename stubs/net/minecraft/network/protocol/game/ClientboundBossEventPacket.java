// Stand-in for Minecraft's ClientboundBossEventPacket: only what this project uses (the add operation).
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ClientboundBossEventPacket {
    private final UUID id;
    private final Component name;
    private final float progress;
    private final BossEvent.BossBarColor color;
    private final BossEvent.BossBarOverlay overlay;

    private ClientboundBossEventPacket(BossEvent event) {
        this.id = event.getId();
        this.name = event.getName();
        this.progress = event.getProgress();
        this.color = event.getColor();
        this.overlay = event.getOverlay();
    }

    public static ClientboundBossEventPacket createAddPacket(BossEvent event) {
        return new ClientboundBossEventPacket(event);
    }

    public void dispatch(Handler handler) {
        // Always passes false for the three flags here; Minecraft's add packet takes them from the
        // BossEvent.
        handler.add(id, name, progress, color, overlay, false, false, false);
    }

    public interface Handler {
        default void add(UUID id, Component name, float progress, BossEvent.BossBarColor color,
                BossEvent.BossBarOverlay overlay, boolean darkenScreen, boolean playMusic, boolean createWorldFog) {
        }
    }
}
