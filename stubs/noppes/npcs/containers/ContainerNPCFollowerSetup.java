// Stand-in for the NPC mod's ContainerNPCFollowerSetup: only what this project uses.
package noppes.npcs.containers;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.RoleFollower;

// Setting the prices of a follower, then the player's slots.
public class ContainerNPCFollowerSetup extends ContainerNpcInterface {
    public final EntityNPCInterface npc;
    public final RoleFollower role;

    public ContainerNPCFollowerSetup(int containerId, Inventory playerInventory, int entityId) {
        super(null, containerId, playerInventory);
        this.npc = NpcContainers.npc(playerInventory, entityId);
        this.role = npc != null && npc.role instanceof RoleFollower follower ? follower : null;
        if (role != null) {
            for (int i = 0; i < role.rates.getContainerSize(); i++) {
                addSlot(new Slot(role.rates, i, 44, 35 + i * 25));
            }
        }
        addPlayerInventory(playerInventory, 8, 84);
    }
}
