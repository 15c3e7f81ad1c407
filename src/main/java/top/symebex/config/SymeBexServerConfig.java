package top.symebex.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server settings of the NPC mount jump. Nothing registers this spec, so its value is read through
 * ServerConfigAccess, which falls back to the default.
 */
public final class SymeBexServerConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue MountJumpEnabled;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        MountJumpEnabled = builder.comment("骑乘控制的 NPC 随骑手一起跳跃。")
                .define("mount_jump_enabled", true);
        SPEC = builder.build();
    }

    private SymeBexServerConfig() {
    }
}
