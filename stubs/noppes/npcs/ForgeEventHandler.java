// Stand-in for the NPC mod's ForgeEventHandler: only what this project uses.
package noppes.npcs;

import java.util.ArrayList;
import java.util.List;

// Hands NeoForge events to the forge scripts by their hook name.
public class ForgeEventHandler {
    // Hook names forge scripts can define, one per handled event class.
    public static List<String> eventNames = new ArrayList<>();

    // The script hook name of an event class: simple names joined, first letter lower case.
    public static String getEventName(Class<?> eventClass) {
        String name = eventClass.getName();
        int dot = name.lastIndexOf('.');
        name = name.substring(dot + 1).replace("$", "");
        return name.isEmpty() ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    public static void registerEvent(Class<?> eventClass) {
        String name = getEventName(eventClass);
        if (!eventNames.contains(name)) {
            eventNames.add(name);
        }
    }
}
