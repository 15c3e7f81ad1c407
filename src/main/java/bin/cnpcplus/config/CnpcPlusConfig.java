/*
 * Declares the mod's common settings with NeoForge's config builder: the static initializer
 * defines each value under one of three sections, then builds SPEC from them. Each public field is
 * a handle whose current value comes from the loaded file, and SPEC is the object that gets
 * registered. Because sections are pushed and popped, the keys end up grouped, for example
 * npc.corpse_no_collision, follower.max_hired_npcs and client.wand_hitbox_overlay.
 */
package bin.cnpcplus.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The COMMON config SymeBex registers (symebex-common.toml). */
public final class CnpcPlusConfig {
    /**
     * Built last in the static block, once every value below has been defined on the builder.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue BARD_WAND_RANGE;
    public static final ModConfigSpec.BooleanValue CORPSE_NO_COLLISION;
    public static final ModConfigSpec.ConfigValue<String> DIALOG_TEXT_FORMAT;
    public static final ModConfigSpec.ConfigValue<String> HIRE_LIMIT_MESSAGE;
    public static final ModConfigSpec.BooleanValue INTERACT_ITEM_PRIORITY;
    public static final ModConfigSpec.BooleanValue INVENTORY_FACTION_TAB;
    public static final ModConfigSpec.BooleanValue INVENTORY_QUEST_TAB;
    public static final ModConfigSpec.IntValue MAX_HIRED_NPCS;
    public static final ModConfigSpec.BooleanValue NPC_RESPAWN_GAME_CLOCK;
    public static final ModConfigSpec.BooleanValue WAND_HITBOX_OVERLAY;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Each push opens a TOML section. The matching pop must come before the next push, or the
        // following keys would nest inside this section.
        builder.push("npc");
        // The comment text given to each define is written above its key in the file.
        CORPSE_NO_COLLISION = builder.comment("死亡后原地等待复活的 NPC 不再参与碰撞。")
                .define("corpse_no_collision", true);
        NPC_RESPAWN_GAME_CLOCK = builder.comment("NPC 复活计时按游戏刻计算（随存档保存），关闭时按现实时间。")
                .define("npc_respawn_game_clock", false);
        INTERACT_ITEM_PRIORITY = builder.comment("手持物品右键 NPC 时优先使用物品（潜行时除外）。")
                .define("interact_item_priority", true);
        builder.pop();

        builder.push("follower");
        // Accepts 0 to 10000 and defaults to 30; by its own comment text, 0 turns the limit off.
        MAX_HIRED_NPCS = builder.comment("每名玩家最多可雇佣的 NPC 数量；0 表示不限制。")
                .defineInRange("max_hired_npcs", 30, 0, 10000);
        HIRE_LIMIT_MESSAGE = builder.comment("达到雇佣上限时 NPC 说的话。")
                .define("hire_limit_message", "抱歉，太多人了");
        builder.pop();

        builder.push("client");
        BARD_WAND_RANGE = builder.comment("手持魔杖时显示附近吟游诗人 NPC 的音乐范围。")
                .define("bard_wand_range", true);
        WAND_HITBOX_OVERLAY = builder.comment("手持魔杖时显示 NPC 碰撞箱。")
                .define("wand_hitbox_overlay", true);
        INVENTORY_FACTION_TAB = builder.comment("在背包界面显示阵营标签页。")
                .define("inventory_faction_tab", true);
        INVENTORY_QUEST_TAB = builder.comment("在背包界面显示任务标签页。")
                .define("inventory_quest_tab", true);
        DIALOG_TEXT_FORMAT = builder.comment("没有样式的对话文本使用的默认格式代码，例如 \"§f\"；留空则不改变。")
                .define("dialog_text_format", "");
        builder.pop();
        // Must come after the last pop, so that every define above is part of the built spec.
        SPEC = builder.build();
    }

    private CnpcPlusConfig() {
    }
}
