package top.symebex.transport;

import java.util.Locale;

/** Image and icon keys: they name a file in the world save and a texture path. */
public final class TransportKeys {
    /** The wire limit of every key field. */
    public static final int MAX_LENGTH = 64;

    private TransportKeys() {
    }

    /**
     * Lowercases the key and keeps only a-z, 0-9, '_' and '-', so it is a valid resource path
     * and cannot leave the image folder; at most 64 characters, "" when nothing is left.
     */
    public static String sanitize(String raw) {
        if (raw == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : raw.toLowerCase(Locale.ROOT).toCharArray()) {
            if (sb.length() < MAX_LENGTH && (c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-')) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
