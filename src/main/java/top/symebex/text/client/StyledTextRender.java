package top.symebex.text.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.client.ClientProxy;
import noppes.npcs.entity.EntityNPCInterface;

import top.symebex.text.StyledText;

/**
 * Fills in, wraps and draws styled text for the dialog and quest screens.
 */
public final class StyledTextRender {
    private StyledTextRender() {
    }

    /**
     * Legacy codes become spans, then @p and @npc take the player's and the NPC's names, as the
     * host fills them into plain text. The spans move with each replacement.
     */
    public static StyledText format(StyledText text, Player player, EntityNPCInterface npc) {
        StyledText value = text.legacy();
        if (player != null) value = value.replaceAll("@p", player.getName().getString());
        if (npc != null) value = value.replaceAll("@npc", npc.getName().getString());
        return value;
    }

    /**
     * Wraps to width pixels, measured with the vanilla font when mcFont is set, otherwise with the
     * NPC mod's font.
     */
    public static List<StyledText.Line> lines(StyledText text, int width, boolean mcFont) {
        return text.lines(width, line -> mcFont ? Minecraft.getInstance().font.width(line)
                : ClientProxy.Font.width(line.getString()));
    }

    public static void draw(GuiGraphics g, Component line, int x, int y, int color, boolean shadow) {
        g.drawString(Minecraft.getInstance().font, line, x, y, color, shadow);
    }
}
