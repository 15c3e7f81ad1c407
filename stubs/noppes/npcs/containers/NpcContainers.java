// Stand-in helper for the NPC mod's containers: finds the NPC a menu was opened for.
package noppes.npcs.containers;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import noppes.npcs.entity.EntityNPCInterface;

final class NpcContainers {
    private NpcContainers() {
    }

    static EntityNPCInterface npc(Inventory playerInventory, int entityId) {
        Entity entity = playerInventory.player.level().getEntity(entityId);
        return entity instanceof EntityNPCInterface npc ? npc : null;
    }
}
