package top.symebex.text.client;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.client.TextBlockClient;
import noppes.npcs.entity.EntityNPCInterface;

import top.symebex.text.StyledText;

/**
 * A TextBlockClient whose lines carry the text's styles. The host's own wrapping of an empty
 * string is replaced by the styled lines.
 */
public class StyledTextBlock extends TextBlockClient {
    public StyledTextBlock(CommandSourceStack sender, StyledText text, int width, int color, Object[] obs) {
        super(sender, "", width, color, obs);
        fill(text, width, false, obs);
    }

    public StyledTextBlock(StyledText text, int width, boolean mcFont, Object[] obs) {
        super("", width, mcFont, obs);
        fill(text, width, mcFont, obs);
    }

    private void fill(StyledText text, int width, boolean mcFont, Object[] obs) {
        // The same arguments the host fills in: the first player for @p and the first NPC for @npc.
        Player player = null;
        EntityNPCInterface npc = null;
        for (Object ob : obs) {
            if (player == null && ob instanceof Player p) player = p;
            else if (npc == null && ob instanceof EntityNPCInterface n) npc = n;
        }
        lines.clear();
        StyledTextRender.lines(StyledTextRender.format(text, player, npc), width, mcFont)
                .forEach(line -> lines.add(line.component()));
    }
}
