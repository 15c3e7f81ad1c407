// Stand-in for the NPC mod's NpcEvent: only what this project uses.
package noppes.npcs.api.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import noppes.npcs.api.NpcAPI;
import noppes.npcs.api.entity.ICustomNpc;
import noppes.npcs.api.entity.IEntity;
import noppes.npcs.api.entity.IPlayer;

public class NpcEvent extends CustomNPCsEvent {
    public final ICustomNpc<?> npc;

    public NpcEvent(ICustomNpc<?> npc) {
        this.npc = npc;
    }

    public static class InitEvent extends NpcEvent {
        public InitEvent(ICustomNpc<?> npc) {
            super(npc);
        }
    }

    public static class UpdateEvent extends NpcEvent {
        public UpdateEvent(ICustomNpc<?> npc) {
            super(npc);
        }
    }

    public static class TimerEvent extends NpcEvent {
        public final int id;

        public TimerEvent(ICustomNpc<?> npc, int id) {
            super(npc);
            this.id = id;
        }
    }

    public static class InteractEvent extends NpcEvent implements ICancellableEvent {
        public final IPlayer<?> player;

        public InteractEvent(ICustomNpc<?> npc, Player player) {
            super(npc);
            this.player = (IPlayer<?>) NpcAPI.Instance().getIEntity(player);
        }
    }

    public static class DiedEvent extends NpcEvent {
        public final IEntity<?> source;

        public DiedEvent(ICustomNpc<?> npc, Entity source) {
            super(npc);
            this.source = source == null ? null : NpcAPI.Instance().getIEntity(source);
        }
    }
}
