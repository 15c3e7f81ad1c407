// Stand-in for the NPC mod's ItemEvent: only what this project uses.
package noppes.npcs.api.event;

import noppes.npcs.api.entity.IPlayer;
import noppes.npcs.api.item.IItemScripted;

public class ItemEvent extends CustomNPCsEvent {
    public final IItemScripted item;

    public ItemEvent(IItemScripted item) {
        this.item = item;
    }

    public static class InitEvent extends ItemEvent {
        public InitEvent(IItemScripted item) {
            super(item);
        }
    }

    public static class UpdateEvent extends ItemEvent {
        public final IPlayer<?> player;

        public UpdateEvent(IItemScripted item, IPlayer<?> player) {
            super(item);
            this.player = player;
        }
    }
}
