// Stand-in for the NPC mod's ContainerNPCBankInterface: only what this project uses.
package noppes.npcs.containers;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import noppes.npcs.controllers.data.PlayerData;

// One bank slot of a player: an optional currency slot, the bank rows, then the player's slots.
public class ContainerNPCBankInterface extends ContainerNpcInterface {
    public final SimpleContainer currencyMatrix = new SimpleContainer(1);
    public final SimpleContainer items;
    public final int slot;
    public final int bankid;
    private final int rows;
    private final boolean available;
    private final boolean upgradable;

    public ContainerNPCBankInterface(int containerId, Inventory playerInventory, int slot, int bankid) {
        super(null, containerId, playerInventory);
        this.slot = slot;
        this.bankid = bankid;
        CompoundTag bank = bankTag();
        this.rows = bank.contains("Rows") ? bank.getInt("Rows") : 3;
        this.available = !bank.contains("Unlocked") || bank.getBoolean("Unlocked");
        this.upgradable = bank.getBoolean("Upgradable");
        this.items = new SimpleContainer(Math.max(1, rows * 9));
        ListTag list = bank.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int index = tag.getInt("Slot");
            if (index >= 0 && index < items.getContainerSize()) {
                items.setItem(index, ItemStack.parseOptional(player.registryAccess(), tag));
            }
        }
        if (!isAvailable() || canBeUpgraded()) {
            addSlot(new Slot(currencyMatrix, 0, 80, 29));
        }
        for (int i = 0; i < getRowNumber() * 9; i++) {
            addSlot(new Slot(items, i, 8 + (i % 9) * 18, 17 + (i / 9) * 18));
        }
        addPlayerInventory(playerInventory, 8, 86 + getRowNumber() * 18);
    }

    private CompoundTag bankTag() {
        return PlayerData.get(player).bankData.getBank(bankid * 100 + slot);
    }

    public int getRowNumber() {
        return available ? rows : 0;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean canBeUpgraded() {
        return upgradable;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        int bankStart = isAvailable() && !canBeUpgraded() ? 0 : 1;
        int bankEnd = bankStart + getRowNumber() * 9;
        Slot slot = getSlot(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index >= bankStart && index < bankEnd ? moveItemStackTo(stack, bankEnd, slots.size(), true)
            : index >= bankEnd && moveItemStackTo(stack, bankStart, bankEnd, false);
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
        if (player.level().isClientSide) {
            return;
        }
        ListTag list = new ListTag();
        for (int i = 0; i < items.getContainerSize(); i++) {
            ItemStack stack = items.getItem(i);
            if (!stack.isEmpty()) {
                CompoundTag tag = (CompoundTag) stack.save(player.registryAccess());
                tag.putInt("Slot", i);
                list.add(tag);
            }
        }
        CompoundTag bank = bankTag();
        bank.put("Items", list);
        clearContainer(player, currencyMatrix);
    }
}
