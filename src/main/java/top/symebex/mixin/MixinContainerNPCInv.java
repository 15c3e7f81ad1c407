/*
 * Takes over shift-click moves in the NPC inventory menu for three cases and leaves every other
 * case to the original quickMoveStack. Slots 0 to 3 and 7 to 15 send their stack into slots 16 to
 * 51, filled from the end, while an armor item in slots 16 to 51 goes to its matching slot in 0 to
 * 3 when that slot is empty and accepts it. Each handled move empties the source slot first, puts
 * the stack back on failure or any leftover after a move, and returns a copy of the original
 * stack.
 */
package top.symebex.mixin;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.containers.ContainerNPCInv;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ContainerNPCInv.class, remap = false)
public abstract class MixinContainerNPCInv extends AbstractContainerMenu {
    // moveItemStackTo is protected, so the mixin extends the menu class to call it.
    private MixinContainerNPCInv(MenuType<?> type, int containerId) {
        super(type, containerId);
    }

    @Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true)
    private void symebex$onQuickMoveStack(Player player, int slotIndex, CallbackInfoReturnable<ItemStack> cir) {
        ContainerNPCInv self = (ContainerNPCInv)(Object)this;


        if (slotIndex >= 0 && slotIndex <= 3) {
            Slot slot = self.getSlot(slotIndex);
            if (!slot.hasItem()) {

                cir.setReturnValue(ItemStack.EMPTY);

                return;
            }

            ItemStack stack = slot.getItem();
            ItemStack emptyStack = stack.copy();
            slot.set(ItemStack.EMPTY);
            // The end index is exclusive, so slots 16 to 51 are the targets, 36 in all.
            boolean moved = this.moveItemStackTo(stack, 16, 52, true);
            if (!moved) {
                slot.set(stack);

                cir.setReturnValue(ItemStack.EMPTY);

                return;
            }

            if (!stack.isEmpty()) slot.set(stack);
            cir.setReturnValue(emptyStack);

            return;
        }


        if (slotIndex >= 7 && slotIndex <= 15) {
            Slot slot = self.getSlot(slotIndex);
            if (!slot.hasItem()) {

                cir.setReturnValue(ItemStack.EMPTY);

                return;
            }


            ItemStack stack = slot.getItem();
            ItemStack emptyStack = stack.copy();
            slot.set(ItemStack.EMPTY);
            boolean moved = this.moveItemStackTo(stack, 16, 52, true);
            if (!moved) {
                slot.set(stack);

                cir.setReturnValue(ItemStack.EMPTY);

                return;
            }


            if (!stack.isEmpty()) slot.set(stack);
            cir.setReturnValue(emptyStack);

            return;
        }


        // Slots 4 to 6, indexes 52 and above, and empty or non-armor stacks in 16 to 51 return
        // without a value, so the original quickMoveStack handles them.
        if (slotIndex < 16 || slotIndex >= 52) return;


        Slot slot = self.getSlot(slotIndex);
        if (!slot.hasItem()) return;


        ItemStack stack = slot.getItem();
        EquipmentSlot equipmentslot = getEquipmentSlot(stack);
        if (equipmentslot == null || equipmentslot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) return;

        // Armor indexes run from feet 0 to head 3, so this reverses them: boots go to slot 3 and a
        // helmet to slot 0.
        int armorSlot = 3 - equipmentslot.getIndex();
        Slot armorSlotStack = self.getSlot(armorSlot);
        // An occupied armor slot, or one whose mayPlace rejects the item, falls back to the
        // original method.
        if (armorSlotStack == null || armorSlotStack.hasItem()) return;
        if (!armorSlotStack.mayPlace(stack)) return;


        ItemStack emptyStack = stack.copy();
        slot.set(ItemStack.EMPTY);
        boolean moved = this.moveItemStackTo(stack, armorSlot, armorSlot + 1, false);
        if (!moved) {
            slot.set(stack);

            cir.setReturnValue(ItemStack.EMPTY);

            return;
        }


        if (!stack.isEmpty()) slot.set(stack);
        cir.setReturnValue(emptyStack);
    }

    private static EquipmentSlot getEquipmentSlot(ItemStack stack) {
        if (stack.isEmpty()) return null;
        Item item = stack.getItem();
        // Only ArmorItem stacks get a slot, so any other item returns null and falls back to the
        // original method.
        if (item instanceof ArmorItem) return ((ArmorItem)item).getEquipmentSlot();
        
        return null;
    }
}
