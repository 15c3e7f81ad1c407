// Stand-in for the NPC mod's ContainerNPCCompanion: only what this project uses.
package noppes.npcs.containers;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import noppes.npcs.entity.EntityNPCInterface;

// A companion's armor, then the player's slots.
public class ContainerNPCCompanion extends ContainerNpcInterface {
    public final EntityNPCInterface npc;
    public final SimpleContainer armor = new SimpleContainer(4);

    public ContainerNPCCompanion(int containerId, Inventory playerInventory, int entityId) {
        super(null, containerId, playerInventory);
        this.npc = NpcContainers.npc(playerInventory, entityId);
        for (int i = 0; i < 4; i++) {
            if (npc != null) {
                armor.setItem(i, npc.inventory.getArmor(i));
            }
            addSlot(new Slot(armor, i, 8, 8 + i * 18));
        }
        addPlayerInventory(playerInventory, 8, 84);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (npc != null && !player.level().isClientSide) {
            for (int i = 0; i < 4; i++) {
                npc.inventory.setArmor(i, armor.getItem(i));
            }
        }
    }
}
