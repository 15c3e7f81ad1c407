// Stand-in for the NPC mod's NoppesStringUtils: only what this project uses.
package noppes.npcs.shared.client.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class NoppesStringUtils {
    // Replaces @p with the player's name and @npc with the other entity's name.
    public static String formatText(String text, Object... obs) {
        if (text == null) {
            return "";
        }
        String result = text;
        for (Object ob : obs) {
            if (ob instanceof Player player) {
                result = result.replace("@p", player.getName().getString());
            } else if (ob instanceof Entity entity) {
                result = result.replace("@npc", entity.getName().getString());
            }
        }
        return result;
    }
}
