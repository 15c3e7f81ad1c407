// Stand-in for the NPC mod's RoleEvent: only what this project uses.
package noppes.npcs.api.event;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import noppes.npcs.api.NpcAPI;
import noppes.npcs.api.entity.ICustomNpc;
import noppes.npcs.api.entity.IPlayer;
import noppes.npcs.api.handler.data.ITransportLocation;

public class RoleEvent extends CustomNPCsEvent {
    public final ICustomNpc<?> npc;
    public final IPlayer<?> player;

    public RoleEvent(Player player, ICustomNpc<?> npc) {
        this.npc = npc;
        this.player = player == null ? null : (IPlayer<?>) NpcAPI.Instance().getIEntity(player);
    }

    public static class TransporterUseEvent extends RoleEvent implements ICancellableEvent {
        public final ITransportLocation location;

        public TransporterUseEvent(Player player, ICustomNpc<?> npc, ITransportLocation location) {
            super(player, npc);
            this.location = location;
        }
    }

    public static class FollowerHireEvent extends RoleEvent implements ICancellableEvent {
        public int days;

        public FollowerHireEvent(Player player, ICustomNpc<?> npc, int days) {
            super(player, npc);
            this.days = days;
        }
    }

    public static class TraderEvent extends RoleEvent implements ICancellableEvent {
        public TraderEvent(Player player, ICustomNpc<?> npc) {
            super(player, npc);
        }
    }
}
