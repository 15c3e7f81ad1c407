// Stand-in for the NPC mod's TextBlockClient: only what this project uses.
package noppes.npcs.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import noppes.npcs.shared.client.util.NoppesStringUtils;

// A text wrapped into lines of at most lineWidth pixels, after @p/@npc are filled in.
public class TextBlockClient {
    public List<Component> lines = new ArrayList<>();
    private final int color;

    /**
     * This stub ignores mcFont and always measures with Minecraft's font; the mod's own
     * TextBlockClient uses Minecraft's font only when mcFont is true, and its own font otherwise.
     */
    public TextBlockClient(String text, int lineWidth, boolean mcFont, Object... obs) {
        this.color = 0xE0E0E0;
        wrap(NoppesStringUtils.formatText(text, obs), lineWidth);
    }

    public TextBlockClient(CommandSourceStack sender, String text, int lineWidth, int color, Object... obs) {
        this.color = color;
        wrap(NoppesStringUtils.formatText(text, obs), lineWidth);
    }

    private static int width(String text) {
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.font != null ? mc.font.width(text) : text.length() * 6;
    }

    private void wrap(String text, int lineWidth) {
        for (String paragraph : text.replace("\r", "").split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String next = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && width(next) > lineWidth) {
                    lines.add(Component.literal(line.toString()));
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(next);
                }
            }
            lines.add(Component.literal(line.toString()));
        }
    }

    public int getColor() {
        return color;
    }
}
