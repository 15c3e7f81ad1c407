// Stand-in for NeoForge's RegisterColorHandlersEvent: only what this project uses.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    protected RegisterColorHandlersEvent() {
    }

    // Item tint handlers go into the client's ItemColors.
    public static class Item extends RegisterColorHandlersEvent {
        private final ItemColors itemColors;

        /**
         * NeoForge's Item also takes the BlockColors and has a getter for them; this stub keeps
         * only ItemColors.
         */
        public Item(ItemColors itemColors) {
            this.itemColors = itemColors;
        }

        public ItemColors getItemColors() {
            return itemColors;
        }

        public void register(ItemColor itemColor, ItemLike... items) {
            itemColors.register(itemColor, items);
        }
    }
}
