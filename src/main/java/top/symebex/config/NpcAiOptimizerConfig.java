/*
 * Builds a NeoForge config spec with an NPC AI section and an NPC event-timing section, and
 * exposes each entry as a static handle. The static block defines every entry and then builds
 * SPEC. Each push and pop pair decides which section the keys between them belong to. Readers get
 * values through these handles once the spec is loaded.
 */
package top.symebex.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class NpcAiOptimizerConfig {
    /**
     * Built only after every entry below is defined, so it holds all of them.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.IntValue TARGET_SEARCH_INTERVAL_TICKS;
    public static final ModConfigSpec.BooleanValue STAGGER_TARGET_SEARCHES;
    public static final ModConfigSpec.IntValue MAX_EFFECTIVE_AGGRO_RANGE;
    /** 脚本禁用时仍触发 UpdateEvent。默认 true，避免改变敌对/监听行为。 */
    public static final ModConfigSpec.BooleanValue UPDATE_EVENT_WHEN_SCRIPTS_DISABLED;
    public static final ModConfigSpec.IntValue UPDATE_EVENT_INTERVAL_TICKS;
    /** 脚本禁用时仍扫描碰撞事件。默认 true，避免改变事件行为。 */
    public static final ModConfigSpec.BooleanValue COLLIDE_SCAN_WHEN_SCRIPTS_DISABLED;
    public static final ModConfigSpec.IntValue COLLIDE_SCAN_INTERVAL_TICKS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Keys defined from here up to the matching pop sit under the npcfix_ai section.
        builder.push("npcfix_ai");
        ENABLED = builder.comment("启用 NPC AI 性能优化；关闭后恢复原始频率。")
                .define("enabled", true);
        // Still declared so existing config files keep a valid key, with range 4 to 200 and
        // default 20.
        TARGET_SEARCH_INTERVAL_TICKS = builder.comment(
                        "已停用：仅保留旧配置兼容，不再限制索敌启动频率。")
                .defineInRange("target_search_interval_ticks", 20, 4, 200);
        STAGGER_TARGET_SEARCHES = builder.comment(
                        "已停用：仅保留旧配置兼容，不再影响索敌。")
                .define("stagger_target_searches", true);
        // Range 0 to 128; 0 switches the cap off rather than meaning a zero-block range.
        MAX_EFFECTIVE_AGGRO_RANGE = builder.comment(
                        "有效仇恨范围上限；0 表示使用 NPC 原始 AggroRange。只做距离快速排除，不改变阵营规则。")
                .defineInRange("max_effective_aggro_range", 0, 0, 128);
        builder.pop();

        builder.push("npcfix_events");
        UPDATE_EVENT_WHEN_SCRIPTS_DISABLED = builder.comment("脚本关闭时仍保留 UpdateEvent，默认 true 以避免改变敌对/监听行为。")
                .define("update_event_when_scripts_disabled", true);
        // The minimum equals the default of 10, so this setting can lengthen the interval but
        // never shorten it.
        UPDATE_EVENT_INTERVAL_TICKS = builder.comment("NPC UpdateEvent 间隔（tick），默认10保持原始频率。")
                .defineInRange("update_event_interval_ticks", 10, 10, 200);
        COLLIDE_SCAN_WHEN_SCRIPTS_DISABLED = builder.comment("脚本关闭时仍保留碰撞扫描，默认 true 以避免改变事件行为。")
                .define("collide_scan_when_scripts_disabled", true);
        // As with the update interval, the floor equals the default of 4, so any accepted value
        // only slows the scan.
        COLLIDE_SCAN_INTERVAL_TICKS = builder.comment("NPC 碰撞扫描间隔（tick），默认4保持原始频率。")
                .defineInRange("collide_scan_interval_ticks", 4, 4, 200);
        builder.pop();
        // Every entry must be defined before this call, because entries added after build would
        // not be part of SPEC.
        SPEC = builder.build();
    }

    private NpcAiOptimizerConfig() {
    }
}
