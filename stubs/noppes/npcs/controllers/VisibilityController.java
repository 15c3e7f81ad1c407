// Stand-in for the NPC mod's VisibilityController: only what this project uses.
package noppes.npcs.controllers;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import noppes.npcs.entity.EntityNPCInterface;

public class VisibilityController {
    public static VisibilityController instance = new VisibilityController();

    // NPCs whose visibility depends on the player looking at them.
    public final Set<EntityNPCInterface> trackedNpcs = Collections.newSetFromMap(new WeakHashMap<>());

    public void trackNpc(EntityNPCInterface npc) {
        trackedNpcs.add(npc);
    }

    public void untrackNpc(EntityNPCInterface npc) {
        trackedNpcs.remove(npc);
    }

    public boolean isTracked(EntityNPCInterface npc) {
        return trackedNpcs.contains(npc);
    }
}
