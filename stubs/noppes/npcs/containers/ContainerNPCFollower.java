// Stand-in for the NPC mod's ContainerNPCFollower: only what this project uses.
package noppes.npcs.containers;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.RoleFollower;

// The inventory a hired follower carries, then the player's slots.
public class ContainerNPCFollower extends ContainerNpcInterface {
    public final EntityNPCInterface npc;
    public final RoleFollower role;

    public ContainerNPCFollower(int containerId, Inventory playerInventory, int entityId) {
        super(null, containerId, playerInventory);
        this.npc = NpcContainers.npc(playerInventory, entityId);
        this.role = npc != null && npc.role instanceof RoleFollower follower ? follower : null;
        if (role != null) {
            for (int i = 0; i < role.inventory.getContainerSize(); i++) {
                addSlot(new Slot(role.inventory, i, 44 + i * 18, 39));
            }
        }
        addPlayerInventory(playerInventory, 8, 84);
    }
}
