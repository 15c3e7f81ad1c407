// Stand-in for the NPC mod's CustomNPCsEvent: only what this project uses.
package noppes.npcs.api.event;

import net.neoforged.bus.api.Event;
import noppes.npcs.api.NpcAPI;

public abstract class CustomNPCsEvent extends Event {
    public final NpcAPI API = NpcAPI.Instance();
}
