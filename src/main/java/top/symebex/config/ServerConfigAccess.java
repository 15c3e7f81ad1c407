/*
 * Reads NeoForge config values without letting exceptions escape. Each accessor tries the loaded
 * value, then the spec's declared default, then the caller's fallback. All four accessors repeat
 * this three-step chain and differ only in value type.
 */
package top.symebex.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Safe accessors for NeoForge ModConfigSpec values. */
public final class ServerConfigAccess {
    private ServerConfigAccess() {
    }

    public static boolean bool(ModConfigSpec.BooleanValue value, boolean fallback) {
        if (value == null) return fallback;
        // If get throws for any reason, the declared default is tried next.
        try {
            return value.get();
        } catch (Throwable ignored) {
            try {
                Boolean d = value.getDefault();
                // A null default still yields the fallback, so the boxed value is never unboxed as
                // null.
                return d == null ? fallback : d;
            } catch (Throwable ignored2) {
                return fallback;
            }
        }
    }

    public static int integer(ModConfigSpec.IntValue value, int fallback) {
        if (value == null) return fallback;
        try {
            return value.get();
        } catch (Throwable ignored) {
            try {
                Integer d = value.getDefault();
                return d == null ? fallback : d;
            } catch (Throwable ignored2) {
                // Reached only when reading the default also throws.
                return fallback;
            }
        }
    }

    public static double decimal(ModConfigSpec.DoubleValue value, double fallback) {
        if (value == null) return fallback;
        try {
            return value.get();
        } catch (Throwable ignored) {
            try {
                Double d = value.getDefault();
                return d == null ? fallback : d;
            } catch (Throwable ignored2) {
                return fallback;
            }
        }
    }

    /**
     * The live value is returned as is, so a null stored value comes back as null rather than as
     * the fallback.
     */
    public static String string(ModConfigSpec.ConfigValue<String> value, String fallback) {
        if (value == null) return fallback;
        try {
            return value.get();
        } catch (Throwable ignored) {
            try {
                String d = value.getDefault();
                return d == null ? fallback : d;
            } catch (Throwable ignored2) {
                return fallback;
            }
        }
    }
}
