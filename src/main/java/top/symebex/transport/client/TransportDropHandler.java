/*
 * Routes dropped file paths to whichever DropTarget last registered itself; clear removes only the
 * target passed in, so a screen closing late cannot unregister a newer screen.
 */
package top.symebex.transport.client;

import java.nio.file.Path;
import java.util.List;

public final class TransportDropHandler {
    private static volatile DropTarget active;

    private TransportDropHandler() {
    }

    public static void setActive(DropTarget target) {
        active = target;
    }

    public static void clear(DropTarget target) {
        if (active == target) {
            active = null;
        }
    }

    public static void accept(List<Path> paths) {
        DropTarget t = active;
        if (t != null && paths != null && !paths.isEmpty()) {
            t.symebex$onDrop(paths);
        }
    }

    public interface DropTarget {
        void symebex$onDrop(List<Path> paths);
    }
}
