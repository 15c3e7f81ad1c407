// Stand-in for the NPC mod's LogWriter: only what this project uses.
package noppes.npcs.shared.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogWriter {
    private static final Logger LOGGER = LoggerFactory.getLogger("CustomNPCs");

    public static void error(Object msg, Throwable t) {
        LOGGER.error(String.valueOf(msg), t);
    }

    public static void except(Throwable t) {
        LOGGER.error("Exception", t);
    }
}
