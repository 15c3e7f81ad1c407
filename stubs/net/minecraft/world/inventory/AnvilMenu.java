// Stand-in for Minecraft's AnvilMenu: only what this project uses.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

// A plain anvil: renaming, and repairing a damaged item with another of the same kind.
public class AnvilMenu extends ItemCombinerMenu {
    public static final int INPUT_SLOT = 0;
    public static final int ADDITIONAL_SLOT = 1;
    public static final int RESULT_SLOT = 2;
    public static final int MAX_NAME_LENGTH = 50;
    private int repairItemCountCost;
    private String itemName;
    private final DataSlot cost = DataSlot.standalone();

    public AnvilMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId, inventory, access);
        addDataSlot(cost);
    }

    @Override
    protected ItemCombinerMenuSlotDefinition createInputSlotDefinitions() {
        return ItemCombinerMenuSlotDefinition.create()
                .withSlot(0, 27, 47, stack -> true)
                .withSlot(1, 76, 47, stack -> true)
                .withResultSlot(2, 134, 47)
                .build();
    }

    @Override
    protected boolean isValidBlock(BlockState state) {
        // Only the plain anvil block passes here, whereas Minecraft accepts any block in its anvil
        // tag, so chipped and damaged anvils too.
        return state.is(Blocks.ANVIL);
    }

    @Override
    protected boolean mayPickup(Player player, boolean hasStack) {
        return (player.hasInfiniteMaterials() || player.experienceLevel >= cost.get()) && cost.get() > 0;
    }

    @Override
    protected void onTake(Player player, ItemStack stack) {
        if (!player.getAbilities().instabuild) player.giveExperienceLevels(-cost.get());
        inputSlots.setItem(0, ItemStack.EMPTY);
        if (repairItemCountCost > 0) {
            ItemStack addition = inputSlots.getItem(1);
            if (!addition.isEmpty() && addition.getCount() > repairItemCountCost) {
                addition.shrink(repairItemCountCost);
                inputSlots.setItem(1, addition);
            } else {
                inputSlots.setItem(1, ItemStack.EMPTY);
            }
        } else {
            inputSlots.setItem(1, ItemStack.EMPTY);
        }
        cost.set(0);
        // This always plays the anvil-use event; in Minecraft, using an anvil while not in
        // creative mode can instead damage or break the anvil, with a different event.
        access.execute((level, pos) -> level.levelEvent(1030, pos, 0));
    }

    @Override
    public void createResult() {
        ItemStack left = inputSlots.getItem(0);
        cost.set(1);
        int price = 0;
        int renamePrice = 0;
        if (left.isEmpty()) {
            resultSlots.setItem(0, ItemStack.EMPTY);
            cost.set(0);
            return;
        }
        ItemStack result = left.copy();
        ItemStack right = inputSlots.getItem(1);
        repairItemCountCost = 0;
        if (!right.isEmpty()) {
            // Only repair with a second item of the same kind is handled; unlike Minecraft, there
            // is no repair with materials, no enchantment merging, no prior-work penalty and no
            // too-expensive cap, so repairItemCountCost always stays zero here.
            if (result.isDamageableItem() && ItemStack.isSameItem(left, right)) {
                int leftDurability = left.getMaxDamage() - left.getDamageValue();
                int rightDurability = right.getMaxDamage() - right.getDamageValue();
                int bonus = rightDurability + result.getMaxDamage() * 12 / 100;
                int damage = Math.max(0, result.getMaxDamage() - (leftDurability + bonus));
                if (damage < result.getDamageValue()) {
                    result.setDamageValue(damage);
                    price += 2;
                }
            } else {
                resultSlots.setItem(0, ItemStack.EMPTY);
                cost.set(0);
                return;
            }
        }
        if (itemName != null && !itemName.isBlank()) {
            if (!itemName.equals(left.getHoverName().getString())) {
                renamePrice = 1;
                price += renamePrice;
                result.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
            }
        } else if (left.has(DataComponents.CUSTOM_NAME)) {
            renamePrice = 1;
            price += renamePrice;
            result.remove(DataComponents.CUSTOM_NAME);
        }
        if (price <= 0) result = ItemStack.EMPTY;
        cost.set(price);
        resultSlots.setItem(0, result);
        broadcastChanges();
    }

    public boolean setItemName(String name) {
        String valid = name == null || name.length() > MAX_NAME_LENGTH ? null : name;
        if (valid == null || valid.equals(itemName)) return false;
        itemName = valid;
        if (getSlot(2).hasItem()) {
            ItemStack result = getSlot(2).getItem();
            if (valid.isBlank()) result.remove(DataComponents.CUSTOM_NAME);
            else result.set(DataComponents.CUSTOM_NAME, Component.literal(valid));
        }
        createResult();
        return true;
    }

    public int getCost() {
        return cost.get();
    }

    public void setMaximumCost(int value) {
        cost.set(value);
    }
}
