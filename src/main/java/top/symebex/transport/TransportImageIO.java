/*
 * Stores and loads transport images as PNG files in the world save's data/symebex/transport_images
 * folder, one file per key. Both read and write find the path through file, which sanitizes the
 * key, so a missing save root or a key with no usable character gives no file, and the call
 * returns null or false. I/O failures are logged with the key and reported the same way, not
 * thrown.
 */
package top.symebex.transport;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.slf4j.Logger;

import noppes.npcs.CustomNpcs;

/** Transport images on the server: {@code <world>/customnpcs/data/symebex/transport_images/<key>.png}. */
public final class TransportImageIO {
    private static final Logger LOGGER = LogUtils.getLogger();

    private TransportImageIO() {
    }

    private static File file(String key) {
        File root = CustomNpcs.getLevelSaveDirectory();
        String safe = TransportKeys.sanitize(key);
        // Example: the key "Town Gate!" sanitizes to "towngate" and maps to
        // transport_images/towngate.png.
        return root == null || safe.isEmpty() ? null : new File(new File(root, "data/symebex/transport_images"), safe + ".png");
    }

    /** The stored bytes, or null when there is no image under the key. */
    public static byte[] read(String key) {
        File file = file(key);
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            LOGGER.warn("[transport] could not read image {}", key, e);
            return null;
        }
    }

    public static boolean write(String key, byte[] data) {
        File file = file(key);
        if (file == null || data == null) {
            return false;
        }
        try {
            // Creates the folder on the first write; Files.write then creates the file or
            // overwrites an existing one.
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), data);
            return true;
        } catch (IOException e) {
            LOGGER.warn("[transport] could not write image {}", key, e);
            return false;
        }
    }
}
