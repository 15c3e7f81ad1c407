// Stand-in for the NPC mod's ContainerNPCTrader: only what this project uses.
package noppes.npcs.containers;

import net.minecraft.world.entity.player.Inventory;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.RoleTrader;

// Trading with an NPC; the offers are drawn by the screen, the slots are the player's.
public class ContainerNPCTrader extends ContainerNpcInterface {
    public final EntityNPCInterface npc;
    public final RoleTrader role;

    public ContainerNPCTrader(int containerId, Inventory playerInventory, int entityId) {
        super(null, containerId, playerInventory);
        this.npc = NpcContainers.npc(playerInventory, entityId);
        this.role = npc != null && npc.role instanceof RoleTrader trader ? trader : null;
        addPlayerInventory(playerInventory, 32, 140);
    }
}
