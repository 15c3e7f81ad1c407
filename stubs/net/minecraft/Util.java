// Stand-in for Minecraft's Util: only what this project uses.
package net.minecraft;

import java.net.URI;

public class Util {
    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1000000L;
    }

    public static OS getPlatform() {
        String name = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT);
        if (name.contains("win")) {
            return OS.WINDOWS;
        }
        if (name.contains("mac")) {
            return OS.OSX;
        }
        if (name.contains("linux") || name.contains("unix")) {
            return OS.LINUX;
        }
        return OS.UNKNOWN;
    }

    // Opening links is left to the desktop; here it only logs the request.
    public enum OS {
        LINUX,
        WINDOWS,
        OSX,
        UNKNOWN;

        public void openUri(URI uri) {
            org.slf4j.LoggerFactory.getLogger(Util.class).info("Open {}", uri);
        }

        public void openUri(String uri) {
            openUri(URI.create(uri));
        }
    }
}
