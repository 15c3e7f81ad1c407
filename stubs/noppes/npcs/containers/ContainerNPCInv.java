// Stand-in for the NPC mod's ContainerNPCInv: only what this project uses.
package noppes.npcs.containers;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import noppes.npcs.entity.EntityNPCInterface;

// The NPC's equipment: slots 0-3 armor, 4-6 weapons, 7-15 drops, then the player's 36 slots.
public class ContainerNPCInv extends ContainerNpcInterface {
    public final EntityNPCInterface npc;
    public final SimpleContainer armor = new SimpleContainer(4);
    public final SimpleContainer weapons = new SimpleContainer(3);
    public final SimpleContainer drops = new SimpleContainer(9);

    public ContainerNPCInv(int containerId, Inventory playerInventory, int entityId) {
        super(null, containerId, playerInventory);
        this.npc = NpcContainers.npc(playerInventory, entityId);
        if (npc != null) {
            for (int i = 0; i < 4; i++) {
                armor.setItem(i, npc.inventory.getArmor(i));
            }
            for (int i = 0; i < 3; i++) {
                weapons.setItem(i, npc.inventory.getWeapon(i));
            }
        }
        for (int i = 0; i < 4; i++) {
            addSlot(new Slot(armor, i, 9, 22 + i * 18));
        }
        for (int i = 0; i < 3; i++) {
            addSlot(new Slot(weapons, i, 81, 22 + i * 18));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(drops, i, 191 + (i % 3) * 18, 16 + (i / 3) * 18));
        }
        addPlayerInventory(playerInventory, 32, 89);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = getSlot(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index < 16 ? moveItemStackTo(stack, 16, 52, true) : moveItemStackTo(stack, 7, 16, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (npc != null && !player.level().isClientSide) {
            for (int i = 0; i < 4; i++) {
                npc.inventory.setArmor(i, armor.getItem(i));
            }
            for (int i = 0; i < 3; i++) {
                npc.inventory.setWeapon(i, weapons.getItem(i));
            }
        }
    }
}
