// Stand-in for the NPC mod's CustomNpcsPermissions: only what this project uses.
package noppes.npcs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;

// Permission nodes; a player has one when its op level reaches the node's level.
public class CustomNpcsPermissions {
    public static final List<Permission> ALL = new ArrayList<>();
    public static final Permission NPC_GUI = new Permission("customnpcs.npc.gui");
    public static final Permission NPC_ADVANCED = new Permission("customnpcs.npc.advanced");
    public static final Permission NPC_CLONE = new Permission("customnpcs.npc.clone");
    public static final Permission NPC_FREEZE = new Permission("customnpcs.npc.freeze");
    public static final Permission NPC_DELETE = new Permission("customnpcs.npc.delete");
    public static final Permission GLOBAL_DIALOG = new Permission("customnpcs.global.dialog");
    public static final Permission GLOBAL_FACTION = new Permission("customnpcs.global.faction");
    public static final Permission GLOBAL_QUEST = new Permission("customnpcs.global.quest");
    public static final Permission SPAWNER_CREATE = new Permission("customnpcs.spawner.create");
    public static final Permission SPAWNER_MOB = new Permission("customnpcs.spawner.mob");
    public static final Permission TOOL_PATHER = new Permission("customnpcs.tool.pather");
    public static final Permission TOOL_MOUNTER = new Permission("customnpcs.tool.mounter");
    public static final Permission TOOL_SCRIPTER = new Permission("customnpcs.tool.scripter");
    public static final Permission SOULSTONE_ALL = new Permission("customnpcs.soulstone.all", 0);

    public static boolean hasPermission(Player player, Permission permission) {
        return player != null && permission != null && player.hasPermissions(permission.opLevel);
    }

    public static boolean hasPermissionString(Player player, String name) {
        for (Permission permission : ALL) {
            if (permission.name.equals(name)) {
                return hasPermission(player, permission);
            }
        }
        return false;
    }

    public static class Permission {
        public final String name;
        public final int opLevel;

        public Permission(String name) {
            this(name, 2);
        }

        public Permission(String name, int opLevel) {
            this.name = name;
            this.opLevel = opLevel;
            ALL.add(this);
        }
    }
}
