// Stand-in for Minecraft's GrindstoneMenu: only what this project uses.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

// Two inputs and a result: two of the same damageable item merge into one, repaired.
public class GrindstoneMenu extends AbstractContainerMenu {
    public static final int MAX_NAME_LENGTH = 35;
    public static final int INPUT_SLOT = 0;
    public static final int ADDITIONAL_SLOT = 1;
    public static final int RESULT_SLOT = 2;
    private final Container resultSlots = new ResultContainer();
    final Container repairSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            slotsChanged(this);
        }
    };
    private final ContainerLevelAccess access;

    public GrindstoneMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public GrindstoneMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.GRINDSTONE, containerId);
        this.access = access;
        addSlot(new Slot(repairSlots, 0, 49, 19) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Minecraft also accepts enchanted items in both input slots; this stub admits
                // only damageable ones.
                return stack.isDamageableItem();
            }
        });
        addSlot(new Slot(repairSlots, 1, 49, 40) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.isDamageableItem();
            }
        });
        addSlot(new Slot(resultSlots, 2, 129, 34) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                // Minecraft also awards experience for the removed enchantments here; this stub
                // only plays the level event and empties both inputs.
                access.execute((level, pos) -> level.levelEvent(1042, pos, 0));
                repairSlots.setItem(0, ItemStack.EMPTY);
                repairSlots.setItem(1, ItemStack.EMPTY);
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == repairSlots) createResult();
    }

    private void createResult() {
        resultSlots.setItem(0, computeResult(repairSlots.getItem(0), repairSlots.getItem(1)));
        broadcastChanges();
    }

    private ItemStack computeResult(ItemStack first, ItemStack second) {
        boolean hasAny = !first.isEmpty() || !second.isEmpty();
        if (!hasAny) return ItemStack.EMPTY;
        if (first.getCount() > 1 || second.getCount() > 1) return ItemStack.EMPTY;
        // Here a lone item comes back as a plain one-count copy, while Minecraft returns nothing
        // for an unenchanted lone item and strips the non-curse enchantments from an enchanted
        // one.
        if (first.isEmpty() || second.isEmpty()) return (first.isEmpty() ? second : first).copyWithCount(1);
        if (!first.is(second.getItem())) return ItemStack.EMPTY;
        int max = first.getMaxDamage();
        int durability = max - first.getDamageValue() + max - second.getDamageValue() + max * 5 / 100;
        // Minecraft removes non-curse enchantments from the merged item; this copy keeps every
        // enchantment the first input carries.
        ItemStack merged = first.copyWithCount(1);
        if (merged.isDamageableItem()) merged.setDamageValue(Math.max(max - durability, 0));
        return merged;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        access.execute((level, pos) -> clearContainer(player, repairSlots));
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, Blocks.GRINDSTONE);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            result = stack.copy();
            ItemStack first = repairSlots.getItem(0);
            ItemStack second = repairSlots.getItem(1);
            if (index == 2) {
                if (!moveItemStackTo(stack, 3, 39, true)) return ItemStack.EMPTY;
                slot.onQuickCraft(stack, result);
            } else if (index != 0 && index != 1) {
                if (!first.isEmpty() && !second.isEmpty()) {
                    if (index >= 3 && index < 30) {
                        if (!moveItemStackTo(stack, 30, 39, false)) return ItemStack.EMPTY;
                    } else if (index >= 30 && index < 39 && !moveItemStackTo(stack, 3, 30, false)) {
                        return ItemStack.EMPTY;
                    }
                } else if (!moveItemStackTo(stack, 0, 2, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!moveItemStackTo(stack, 3, 39, false)) {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
            if (stack.getCount() == result.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, stack);
        }
        return result;
    }
}
