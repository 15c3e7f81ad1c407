// Stand-in for the NPC mod's ContainerNPCFollowerHire: only what this project uses.
package noppes.npcs.containers;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.RoleFollower;

// Hiring a follower: one currency slot, then the player's slots.
public class ContainerNPCFollowerHire extends ContainerNpcInterface {
    public final EntityNPCInterface npc;
    public final RoleFollower role;
    public final SimpleContainer currencyMatrix = new SimpleContainer(1);

    public ContainerNPCFollowerHire(int containerId, Inventory playerInventory, int entityId) {
        super(null, containerId, playerInventory);
        this.npc = NpcContainers.npc(playerInventory, entityId);
        this.role = npc != null && npc.role instanceof RoleFollower follower ? follower : null;
        addSlot(new Slot(currencyMatrix, 0, 44, 35));
        addPlayerInventory(playerInventory, 8, 84);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!player.level().isClientSide) {
            clearContainer(player, currencyMatrix);
        }
    }
}
