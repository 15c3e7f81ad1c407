// Stand-in for the NPC mod's BlockEvent: only what this project uses.
package noppes.npcs.api.event;

import net.neoforged.bus.api.ICancellableEvent;
import noppes.npcs.api.block.IBlock;
import noppes.npcs.api.entity.IPlayer;

public class BlockEvent extends CustomNPCsEvent {
    public final IBlock block;

    public BlockEvent(IBlock block) {
        this.block = block;
    }

    public static class InitEvent extends BlockEvent {
        public InitEvent(IBlock block) {
            super(block);
        }
    }

    public static class UpdateEvent extends BlockEvent {
        public UpdateEvent(IBlock block) {
            super(block);
        }
    }

    public static class TimerEvent extends BlockEvent {
        public final int id;

        public TimerEvent(IBlock block, int id) {
            super(block);
            this.id = id;
        }
    }

    public static class InteractEvent extends BlockEvent implements ICancellableEvent {
        public final IPlayer<?> player;

        public InteractEvent(IBlock block, IPlayer<?> player) {
            super(block);
            this.player = player;
        }
    }

    public static class RedstoneEvent extends BlockEvent {
        public final int prevPower;
        public final int power;

        public RedstoneEvent(IBlock block, int prevPower, int power) {
            super(block);
            this.prevPower = prevPower;
            this.power = power;
        }
    }
}
