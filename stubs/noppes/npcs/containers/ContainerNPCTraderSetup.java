// Stand-in for the NPC mod's ContainerNPCTraderSetup: only what this project uses.
package noppes.npcs.containers;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.RoleTrader;

// Setting up a trader: 18 offers, each with two currency slots and the sold item, then the player's slots.
public class ContainerNPCTraderSetup extends ContainerNpcInterface {
    public final EntityNPCInterface npc;
    public final RoleTrader role;

    public ContainerNPCTraderSetup(int containerId, Inventory playerInventory, int entityId) {
        super(null, containerId, playerInventory);
        this.npc = NpcContainers.npc(playerInventory, entityId);
        this.role = npc != null && npc.role instanceof RoleTrader trader ? trader : null;
        if (role != null) {
            for (int i = 0; i < 18; i++) {
                int x = 7 + (i % 3) * 94;
                int y = 15 + (i / 3) * 22;
                addSlot(new Slot(role.inventoryCurrency, i, x, y));
                addSlot(new Slot(role.inventoryCurrency, i + 18, x + 18, y));
                addSlot(new Slot(role.inventorySold, i, x + 43, y));
            }
        }
        addPlayerInventory(playerInventory, 48, 147);
    }
}
