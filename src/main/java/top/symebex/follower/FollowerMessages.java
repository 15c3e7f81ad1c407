/*
 * Keeps per-follower limit and dismiss messages in a weak map keyed by the role object, filled by
 * load from the NPC's NBT and read back by get. Settings puts defaults in place of null fields,
 * reads its values from a nested compound under KEY with a migration path for an older config-wide
 * limit message, and writes them back under the same key. say formats a message for the player and
 * NPC and sends it to the player, prefixed with the NPC's name.
 */
package top.symebex.follower;

import bin.cnpcplus.config.CnpcPlusConfig;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import noppes.npcs.roles.RoleFollower;
import noppes.npcs.shared.client.util.NoppesStringUtils;

import top.symebex.config.ServerConfigAccess;

public final class FollowerMessages {
    public static final String KEY = "SymeBexFollowerMessages";
    public static final String LIMIT_DEFAULT = "抱歉，太多人了";
    public static final String DISMISS_DEFAULT = "祝你一路顺风";
    /**
     * Weak keys let an entry go once its role is no longer referenced elsewhere; all access goes
     * through the synchronized get and put.
     */
    private static final Map<RoleFollower, Settings> VALUES = new WeakHashMap<>();

    private FollowerMessages() {
    }

    public record Settings(String limit, String dismiss) {
        /**
         * Null fields fall back to the defaults, so limit() and dismiss() never return null.
         */
        public Settings {
            limit = limit == null ? LIMIT_DEFAULT : limit;
            dismiss = dismiss == null ? DISMISS_DEFAULT : dismiss;
        }

        public static Settings read(CompoundTag tag, String legacy) {
            CompoundTag messages = tag.getCompound(KEY);
            // A missing or blank legacy text, or one specific old default, migrates to
            // LIMIT_DEFAULT; any other legacy text is kept as the limit message.
            String migrated = legacy == null || legacy.isBlank() || legacy.equals("你雇佣的人过多")
                    ? LIMIT_DEFAULT
                    : legacy;
            return new Settings(
                    messages.contains("Limit") ? messages.getString("Limit") : migrated,
                    messages.contains("Dismiss") ? messages.getString("Dismiss") : DISMISS_DEFAULT);
        }

        public void write(CompoundTag tag) {
            CompoundTag messages = new CompoundTag();
            messages.putString("Limit", this.limit);
            messages.putString("Dismiss", this.dismiss);
            tag.put(KEY, messages);
        }
    }

    public static synchronized Settings get(RoleFollower role) {
        // A role that was never loaded gets a fresh default Settings, which is not put into the
        // map.
        return VALUES.getOrDefault(role, new Settings(LIMIT_DEFAULT, DISMISS_DEFAULT));
    }

    public static synchronized void put(RoleFollower role, Settings settings) {
        VALUES.put(role, settings);
    }

    public static void load(RoleFollower role, CompoundTag tag) {
        // On the client, or when the role has no NPC, the server config is not consulted and the
        // built-in default serves as the legacy text.
        String legacy = role.npc == null || role.npc.isClientSide()
                ? LIMIT_DEFAULT
                : ServerConfigAccess.string(CnpcPlusConfig.HIRE_LIMIT_MESSAGE, LIMIT_DEFAULT);
        put(role, Settings.read(tag, legacy));
    }

    public static void say(RoleFollower role, ServerPlayer player, String text) {
        if (text == null || text.isBlank() || player == null || role.npc == null) return;
        String formatted = NoppesStringUtils.formatText(text, player, role.npc);
        // Formatting can leave only blank text, in which case no message is sent.
        if (!formatted.isBlank()) {
            player.sendSystemMessage(Component.literal(role.npc.getName().getString() + ": " + formatted));
        }
    }
}
