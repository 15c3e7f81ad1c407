// Stand-in for Minecraft's BossHealthOverlay: only what this project uses.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.BossEvent;

// Draws each boss bar from the sprites of its colour: the background, then the progress part.
public class BossHealthOverlay {
    private static final ResourceLocation[] BAR_BACKGROUND_SPRITES = sprites("background");
    private static final ResourceLocation[] BAR_PROGRESS_SPRITES = sprites("progress");
    private final Minecraft minecraft;
    final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    public BossHealthOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private static ResourceLocation[] sprites(String part) {
        BossEvent.BossBarColor[] colors = BossEvent.BossBarColor.values();
        ResourceLocation[] sprites = new ResourceLocation[colors.length];
        for (int i = 0; i < colors.length; i++) {
            sprites[i] = ResourceLocation.withDefaultNamespace("boss_bar/" + colors[i].getName() + "_" + part);
        }
        return sprites;
    }

    public void render(GuiGraphics guiGraphics) {
        // Draws bars only. Minecraft also draws each boss name above its bar and stops once the
        // bars pass a third of the screen height; this stub does neither.
        int y = 12;
        for (LerpingBossEvent event : events.values()) {
            drawBar(guiGraphics, guiGraphics.guiWidth() / 2 - 91, y, event);
            y += 19;
        }
    }

    private void drawBar(GuiGraphics guiGraphics, int x, int y, BossEvent event) {
        drawBar(guiGraphics, x, y, event, 182, BAR_BACKGROUND_SPRITES);
        int width = (int) (event.getProgress() * 182.0F);
        if (width > 0) {
            drawBar(guiGraphics, x, y, event, width, BAR_PROGRESS_SPRITES);
        }
    }

    private void drawBar(GuiGraphics guiGraphics, int x, int y, BossEvent event, int width, ResourceLocation[] sprites) {
        guiGraphics.blitSprite(sprites[event.getColor().ordinal()], 182, 5, 0, 0, x, y, width, 5);
    }

    public void update(ClientboundBossEventPacket packet) {
        // Only the add operation is handled, so remove and update packets leave events unchanged
        // here, unlike Minecraft.
        packet.dispatch(new ClientboundBossEventPacket.Handler() {
            @Override
            public void add(UUID id, Component name, float progress, BossEvent.BossBarColor color,
                    BossEvent.BossBarOverlay overlay, boolean darkenScreen, boolean playMusic, boolean createWorldFog) {
                events.put(id, new LerpingBossEvent(id, name, progress, color, overlay, darkenScreen, playMusic, createWorldFog));
            }
        });
    }

    public void reset() {
        events.clear();
    }
}
