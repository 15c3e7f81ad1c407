// Stand-in for the NPC mod's EventHooks: only what this project uses.
package noppes.npcs;

import net.neoforged.bus.api.ICancellableEvent;
import noppes.npcs.api.event.NpcEvent;
import noppes.npcs.api.event.PlayerEvent;
import noppes.npcs.api.event.RoleEvent;
import noppes.npcs.constants.EnumScriptType;
import noppes.npcs.controllers.data.PlayerScriptData;
import noppes.npcs.entity.EntityNPCInterface;

// Hands game events to the scripts; the boolean results tell whether a script cancelled.
public class EventHooks {
    public static void onNPCTick(EntityNPCInterface npc) {
        if (npc.script.isEnabled()) {
            npc.script.runScript(EnumScriptType.TICK, new NpcEvent.UpdateEvent(npc.wrappedNPC));
        }
    }

    public static boolean onNPCRole(EntityNPCInterface npc, RoleEvent event) {
        return npc.script.callScript(EnumScriptType.ROLE, event);
    }

    public static boolean onPlayerDamaged(PlayerScriptData handler, PlayerEvent.DamagedEvent event) {
        handler.runScript(EnumScriptType.DAMAGED, event);
        return event instanceof ICancellableEvent cancellable && cancellable.isCanceled();
    }
}
