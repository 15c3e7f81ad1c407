/*
 * Checks that a boss bar colour and mode saved in an NPC's display data reach a watching player as
 * a BossBarPacket, and that vanilla's BossHealthOverlay then draws the bar in that colour. Reading
 * the display tag sends the packet to the players on the NPC's bossInfo. The overlay is then fed
 * the add packet, and its drawing is captured.
 */
package top.symebex.bossbar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import noppes.npcs.entity.EntityCustomNpc;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class BossBarTest {
    @Test
    void savedColourAndModeReachTheViewerAndTheOverlayDrawsThatColour() {
        MinecraftServer server = TestHost.startServer();
        ServerPlayer viewer = TestHost.player(server, "Viewer", 0);
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 0.5, 64, 0.5);
        // The NPC mod shows its bar to the players around it.
        npc.bossInfo.addPlayer(viewer);
        npc.bossInfo.setVisible(true);
        // The display editor's save, as the server reads it.
        CompoundTag display = npc.display.save(new CompoundTag());
        // Mode 1, as getBossbar confirms below, and colour 0x3366CC.
        new BossBarSettings(1, 0x3366CC).write(display);
        npc.display.readToNBT(display);

        assertEquals(1, npc.display.getBossbar());
        // The last payload sent is the one from reading the tag. It carries the bar's id, the
        // colour and false.
        PacketDistributor.Sent sent = PacketDistributor.SENT.getLast();
        assertEquals(viewer, sent.player());
        assertEquals(new BossBarPacket(npc.bossInfo.getId(), 0x3366CC, false), sent.payload());

        BossHealthOverlay overlay = new BossHealthOverlay(Minecraft.getInstance());
        overlay.update(ClientboundBossEventPacket.createAddPacket(npc.bossInfo));
        List<String> drawn = new ArrayList<>();
        // This GuiGraphics records each sprite path with the shader colour active at the time.
        // Each component between 0 and 1 is scaled to 0 to 255, so 0.2 becomes 51, or hex 33.
        overlay.render(new GuiGraphics(Minecraft.getInstance(), null) {
            @Override
            public void blitSprite(ResourceLocation sprite, int textureWidth, int textureHeight, int u, int v,
                    int x, int y, int width, int height) {
                float[] color = RenderSystem.getShaderColor();
                drawn.add(String.format("%s %02x%02x%02x", sprite.getPath(), Math.round(color[0] * 255),
                        Math.round(color[1] * 255), Math.round(color[2] * 255)));
            }
        });
        // Both the background and the progress sprite are the white variants, tinted with the
        // saved colour.
        assertEquals(List.of("boss_bar/white_background 3366cc", "boss_bar/white_progress 3366cc"), drawn);
    }
}
