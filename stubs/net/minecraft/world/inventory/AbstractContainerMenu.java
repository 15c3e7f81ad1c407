// Stand-in for Minecraft's AbstractContainerMenu: only what this project uses.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    public static final int QUICKCRAFT_TYPE_CHARITABLE = 0;
    public static final int QUICKCRAFT_TYPE_GREEDY = 1;
    public static final int QUICKCRAFT_TYPE_CLONE = 2;
    public static final int QUICKCRAFT_HEADER_START = 0;
    public static final int QUICKCRAFT_HEADER_CONTINUE = 1;
    public static final int QUICKCRAFT_HEADER_END = 2;
    public static final int CARRIED_SLOT_SIZE = Integer.MAX_VALUE;
    private final NonNullList<ItemStack> lastSlots = NonNullList.create();
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private final NonNullList<ItemStack> remoteSlots = NonNullList.create();
    private final List<Integer> remoteDataSlots = new ArrayList<>();
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private int stateId;
    private final MenuType<?> menuType;
    public final int containerId;
    private int quickcraftType = -1;
    private int quickcraftStatus;
    private final Set<Slot> quickcraftSlots = new HashSet<>();
    private final List<ContainerListener> containerListeners = new ArrayList<>();
    private boolean suppressRemoteUpdates;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.canInteractWithBlock(pos, 4.0), true);
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected static void checkContainerSize(Container container, int minSize) {
        if (container.getContainerSize() < minSize) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
        }
    }

    protected static void checkContainerDataCount(ContainerData data, int minSize) {
        if (data.getCount() < minSize) {
            throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + minSize);
        }
    }

    public boolean isValidSlotIndex(int index) {
        return index == -1 || index == SLOT_CLICKED_OUTSIDE || index < slots.size();
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        remoteDataSlots.add(0);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
    }

    public void addSlotListener(ContainerListener listener) {
        if (!containerListeners.contains(listener)) {
            containerListeners.add(listener);
            broadcastChanges();
        }
    }

    public void removeSlotListener(ContainerListener listener) {
        containerListeners.remove(listener);
    }

    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> items = NonNullList.create();
        for (Slot slot : slots) items.add(slot.getItem());
        return items;
    }

    // Copies every changed slot and data value into the last-seen and remote views, telling listeners.
    public void broadcastChanges() {
        // Nothing is sent to a client here: the remote copies are only updated in place, whereas
        // the game pushes each mismatch through the menu's synchronizer.
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), current)) {
                ItemStack copy = current.copy();
                lastSlots.set(i, copy);
                for (ContainerListener listener : containerListeners) listener.slotChanged(this, i, copy);
            }
            if (!suppressRemoteUpdates && !ItemStack.matches(remoteSlots.get(i), current)) remoteSlots.set(i, current.copy());
        }
        if (!suppressRemoteUpdates && !ItemStack.matches(remoteCarried, carried)) remoteCarried = carried.copy();
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot data = dataSlots.get(i);
            int value = data.get();
            if (data.checkAndClearUpdateFlag()) {
                for (ContainerListener listener : containerListeners) listener.dataChanged(this, i, value);
            }
            if (!suppressRemoteUpdates && remoteDataSlots.get(i) != value) remoteDataSlots.set(i, value);
        }
    }

    public void broadcastFullState() {
        // Only local copies and listeners are refreshed; the game's full broadcast ends by sending
        // all slots, the carried stack and the data to the client.
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem().copy();
            lastSlots.set(i, current);
            remoteSlots.set(i, current.copy());
            for (ContainerListener listener : containerListeners) listener.slotChanged(this, i, current);
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            int value = dataSlots.get(i).get();
            remoteDataSlots.set(i, value);
            for (ContainerListener listener : containerListeners) listener.dataChanged(this, i, value);
        }
        remoteCarried = carried.copy();
    }

    public void sendAllDataToRemote() {
        // The game runs the other way: sendAllDataToRemote copies the state into the remote views
        // and hands it to the synchronizer, and broadcastFullState calls it, not the reverse.
        broadcastFullState();
    }

    public void setRemoteSlot(int slot, ItemStack stack) {
        remoteSlots.set(slot, stack.copy());
    }

    public void setRemoteSlotNoCopy(int slot, ItemStack stack) {
        if (slot >= 0 && slot < remoteSlots.size()) remoteSlots.set(slot, stack);
    }

    public void setRemoteCarried(ItemStack stack) {
        remoteCarried = stack.copy();
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // There is no error handling here; the game wraps this call and rethrows any exception as
        // a crash report holding the click details.
        doClick(slotId, button, clickType, player);
    }

    private void doClick(int slotId, int button, ClickType clickType, Player player) {
        Inventory inventory = player.getInventory();
        if (clickType == ClickType.QUICK_CRAFT) {
            doQuickCraft(slotId, button, player);
        } else if (quickcraftStatus != 0) {
            resetQuickCraft();
        } else if ((clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!getCarried().isEmpty()) {
                    if (action == ClickAction.PRIMARY) {
                        player.drop(getCarried(), true);
                        setCarried(ItemStack.EMPTY);
                    } else {
                        player.drop(getCarried().split(1), true);
                    }
                }
            } else if (clickType == ClickType.QUICK_MOVE) {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            } else {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                ItemStack inSlot = slot.getItem();
                ItemStack held = getCarried();
                // The carried and slot stacks get no chance to take over this click, as bundles do
                // in the game, before the normal pickup and place rules run.
                if (inSlot.isEmpty()) {
                    if (!held.isEmpty()) {
                        int count = action == ClickAction.PRIMARY ? held.getCount() : 1;
                        setCarried(slot.safeInsert(held, count));
                    }
                } else if (slot.mayPickup(player)) {
                    if (held.isEmpty()) {
                        int count = action == ClickAction.PRIMARY ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                        slot.tryRemove(count, Integer.MAX_VALUE, player).ifPresent(taken -> {
                            setCarried(taken);
                            slot.onTake(player, taken);
                        });
                    } else if (slot.mayPlace(held)) {
                        if (ItemStack.isSameItemSameComponents(inSlot, held)) {
                            int count = action == ClickAction.PRIMARY ? held.getCount() : 1;
                            setCarried(slot.safeInsert(held, count));
                        } else if (held.getCount() <= slot.getMaxStackSize(held)) {
                            setCarried(inSlot);
                            slot.setByPlayer(held);
                        }
                    } else if (ItemStack.isSameItemSameComponents(inSlot, held)) {
                        slot.tryRemove(inSlot.getCount(), held.getMaxStackSize() - held.getCount(), player).ifPresent(taken -> {
                            held.grow(taken.getCount());
                            slot.onTake(player, taken);
                        });
                    }
                }
                slot.setChanged();
            }
        } else if (clickType == ClickType.SWAP && (button >= 0 && button < 9 || button == 40)) {
            ItemStack fromInventory = inventory.getItem(button);
            Slot slot = slots.get(slotId);
            ItemStack inSlot = slot.getItem();
            if (!fromInventory.isEmpty() || !inSlot.isEmpty()) {
                if (fromInventory.isEmpty()) {
                    if (slot.mayPickup(player)) {
                        inventory.setItem(button, inSlot);
                        slot.setByPlayer(ItemStack.EMPTY);
                        slot.onTake(player, inSlot);
                    }
                } else if (inSlot.isEmpty()) {
                    if (slot.mayPlace(fromInventory)) {
                        int max = slot.getMaxStackSize(fromInventory);
                        if (fromInventory.getCount() > max) slot.setByPlayer(fromInventory.split(max));
                        else {
                            inventory.setItem(button, ItemStack.EMPTY);
                            slot.setByPlayer(fromInventory);
                        }
                    }
                } else if (slot.mayPickup(player) && slot.mayPlace(fromInventory)) {
                    int max = slot.getMaxStackSize(fromInventory);
                    if (fromInventory.getCount() > max) {
                        slot.setByPlayer(fromInventory.split(max));
                        slot.onTake(player, inSlot);
                        if (!inventory.add(inSlot)) player.drop(inSlot, true);
                    } else {
                        inventory.setItem(button, inSlot);
                        slot.setByPlayer(fromInventory);
                        slot.onTake(player, inSlot);
                    }
                }
            }
        } else if (clickType == ClickType.CLONE && player.hasInfiniteMaterials() && getCarried().isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            if (slot.hasItem()) setCarried(slot.getItem().copyWithCount(slot.getItem().getMaxStackSize()));
        } else if (clickType == ClickType.THROW && getCarried().isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            int count = button == 0 ? 1 : slot.getItem().getCount();
            ItemStack thrown = slot.safeTake(count, Integer.MAX_VALUE, player);
            player.drop(thrown, true);
        } else if (clickType == ClickType.PICKUP_ALL && slotId >= 0) {
            Slot clicked = slots.get(slotId);
            ItemStack held = getCarried();
            if (!held.isEmpty() && (!clicked.hasItem() || !clicked.mayPickup(player))) {
                int start = button == 0 ? 0 : slots.size() - 1;
                int step = button == 0 ? 1 : -1;
                for (int pass = 0; pass < 2; pass++) {
                    for (int i = start; i >= 0 && i < slots.size() && held.getCount() < held.getMaxStackSize(); i += step) {
                        Slot slot = slots.get(i);
                        if (slot.hasItem() && canItemQuickReplace(slot, held, true) && slot.mayPickup(player) && canTakeItemForPickAll(held, slot)) {
                            ItemStack inSlot = slot.getItem();
                            if (pass != 0 || inSlot.getCount() != inSlot.getMaxStackSize()) {
                                ItemStack taken = slot.safeTake(inSlot.getCount(), held.getMaxStackSize() - held.getCount(), player);
                                held.grow(taken.getCount());
                            }
                        }
                    }
                }
            }
        }
    }

    private void doQuickCraft(int slotId, int button, Player player) {
        int previous = quickcraftStatus;
        quickcraftStatus = getQuickcraftHeader(button);
        if ((previous != 1 || quickcraftStatus != 2) && previous != quickcraftStatus) {
            resetQuickCraft();
        } else if (getCarried().isEmpty()) {
            resetQuickCraft();
        } else if (quickcraftStatus == 0) {
            quickcraftType = getQuickcraftType(button);
            if (isValidQuickcraftType(quickcraftType, player)) {
                quickcraftStatus = 1;
                quickcraftSlots.clear();
            } else {
                resetQuickCraft();
            }
        } else if (quickcraftStatus == 1) {
            Slot slot = slots.get(slotId);
            ItemStack held = getCarried();
            if (canItemQuickReplace(slot, held, true) && slot.mayPlace(held) && (quickcraftType == 2 || held.getCount() > quickcraftSlots.size())
                    && canDragTo(slot)) {
                quickcraftSlots.add(slot);
            }
        } else if (quickcraftStatus == 2) {
            if (!quickcraftSlots.isEmpty()) {
                if (quickcraftSlots.size() == 1) {
                    int index = quickcraftSlots.iterator().next().index;
                    resetQuickCraft();
                    doClick(index, quickcraftType, ClickType.PICKUP, player);
                    return;
                }
                ItemStack held = getCarried().copy();
                if (held.isEmpty()) {
                    resetQuickCraft();
                    return;
                }
                int left = getCarried().getCount();
                for (Slot slot : quickcraftSlots) {
                    ItemStack carriedNow = getCarried();
                    if (slot != null && canItemQuickReplace(slot, carriedNow, true) && slot.mayPlace(carriedNow)
                            && (quickcraftType == 2 || carriedNow.getCount() >= quickcraftSlots.size()) && canDragTo(slot)) {
                        int already = slot.hasItem() ? slot.getItem().getCount() : 0;
                        int max = Math.min(held.getMaxStackSize(), slot.getMaxStackSize(held));
                        int place = Math.min(getQuickCraftPlaceCount(quickcraftSlots, quickcraftType, held) + already, max);
                        left -= place - already;
                        slot.setByPlayer(held.copyWithCount(place));
                    }
                }
                held.setCount(left);
                setCarried(held);
            }
            resetQuickCraft();
        } else {
            resetQuickCraft();
        }
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    public void removed(Player player) {
        if (player instanceof ServerPlayer) {
            ItemStack held = getCarried();
            if (!held.isEmpty()) {
                if (player.isAlive()) player.getInventory().placeItemBackInInventory(held);
                else player.drop(held, false);
                setCarried(ItemStack.EMPTY);
            }
        }
    }

    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (player.isAlive() && !player.isRemoved()) player.getInventory().placeItemBackInInventory(stack);
            else player.drop(stack, false);
        }
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    public void setItem(int slotId, int stateId, ItemStack stack) {
        getSlot(slotId).set(stack);
        this.stateId = stateId;
    }

    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size(); i++) getSlot(i).set(items.get(i));
        this.carried = carried;
        this.stateId = stateId;
    }

    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    // Moves the stack into the slot range, merging first, then into empty slots.
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        int i = reverse ? end - 1 : start;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (reverse ? i >= start : i < end)) {
                Slot slot = slots.get(i);
                ItemStack held = slot.getItem();
                if (!held.isEmpty() && ItemStack.isSameItemSameComponents(stack, held)) {
                    int total = held.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(held);
                    if (total <= max) {
                        stack.setCount(0);
                        held.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (held.getCount() < max) {
                        stack.shrink(max - held.getCount());
                        held.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = slots.get(i);
                ItemStack held = slot.getItem();
                if (held.isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }

    public static int getQuickcraftType(int mask) {
        return mask >> 2 & 3;
    }

    public static int getQuickcraftHeader(int mask) {
        return mask & 3;
    }

    public static int getQuickcraftMask(int header, int type) {
        return header & 3 | (type & 3) << 2;
    }

    public static boolean isValidQuickcraftType(int type, Player player) {
        return type == 0 || type == 1 || type == 2 && player.hasInfiniteMaterials();
    }

    protected void resetQuickCraft() {
        quickcraftStatus = 0;
        quickcraftSlots.clear();
    }

    public static boolean canItemQuickReplace(Slot slot, ItemStack stack, boolean stackSizeMatters) {
        boolean empty = slot == null || !slot.hasItem();
        if (!empty && ItemStack.isSameItemSameComponents(stack, slot.getItem())) {
            return slot.getItem().getCount() + (stackSizeMatters ? 0 : stack.getCount()) <= stack.getMaxStackSize();
        }
        return empty;
    }

    public static int getQuickCraftPlaceCount(Set<Slot> slots, int type, ItemStack stack) {
        return switch (type) {
            case 0 -> (int) Math.floor((float) stack.getCount() / slots.size());
            case 1 -> 1;
            case 2 -> stack.getMaxStackSize();
            default -> stack.getCount();
        };
    }

    public boolean canDragTo(Slot slot) {
        return true;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void suppressRemoteUpdates() {
        suppressRemoteUpdates = true;
    }

    public void resumeRemoteUpdates() {
        suppressRemoteUpdates = false;
    }

    public void transferState(AbstractContainerMenu other) {
        // This stub pairs slots by position and leaves lastSlots alone; the game pairs slots that
        // share the same container and container slot, and copies both lastSlots and remoteSlots.
        // For example, going from a chest menu back to the inventory menu, index 0 is a chest slot
        // in one and the crafting result in the other, so its remote copy moves across here, while
        // the game would skip it.
        for (int i = 0; i < other.slots.size() && i < slots.size(); i++) {
            remoteSlots.set(i, other.remoteSlots.get(i));
        }
        remoteCarried = other.remoteCarried;
    }

    public OptionalInt findSlot(Container container, int slotIndex) {
        for (int i = 0; i < slots.size(); i++) {
            Slot slot = slots.get(i);
            if (slot.container == container && slotIndex == slot.getContainerSlot()) return OptionalInt.of(i);
        }
        return OptionalInt.empty();
    }

    public int getStateId() {
        return stateId;
    }

    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }
}
