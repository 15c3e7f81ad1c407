package top.symebex.mixin;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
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
public class MixinContainerNPCInv {
    /**
     * Slots 0 to 3 and 7 to 15 move into 16 to 51, filling from the end. An armor item in 16 to 51
     * moves to its free armor slot. Every other case returns without a value and falls through to
     * the original method.
     */
    @Inject(method = "m_7648_", at = @At("HEAD"), cancellable = true)
    private void symebex$onQuickMoveStack(Player player, int slotIndex, CallbackInfoReturnable<ItemStack> cir) {
        ContainerNPCInv self = (ContainerNPCInv)(Object)this;


        if (slotIndex >= 0 && slotIndex <= 3) {
            Slot slot = self.m_38853_(slotIndex);
            if (!slot.m_6657_()) {

                cir.setReturnValue(ItemStack.f_41583_);

                return;
            }

            ItemStack stack = slot.m_7993_();
            ItemStack emptyStack = stack.m_41777_();
            // The slot is emptied before the move, and on failure the stack is put back so nothing
            // is lost.
            slot.m_5852_(ItemStack.f_41583_);
            boolean moved = self.m_38903_(stack, 16, 52, true);
            if (!moved) {
                slot.m_5852_(stack);

                cir.setReturnValue(ItemStack.f_41583_);

                return;
            }

            cir.setReturnValue(emptyStack);

            return;
        }


        if (slotIndex >= 7 && slotIndex <= 15) {
            Slot slot = self.m_38853_(slotIndex);
            if (!slot.m_6657_()) {

                cir.setReturnValue(ItemStack.f_41583_);

                return;
            }


            ItemStack stack = slot.m_7993_();
            ItemStack emptyStack = stack.m_41777_();
            slot.m_5852_(ItemStack.f_41583_);
            boolean moved = self.m_38903_(stack, 16, 52, true);
            if (!moved) {
                slot.m_5852_(stack);

                cir.setReturnValue(ItemStack.f_41583_);

                return;
            }


            cir.setReturnValue(emptyStack);

            return;
        }


        // Slots 4 to 6 and anything past 51 fall through to the original method.
        if (slotIndex < 16 || slotIndex >= 52) return;


        Slot slot = self.m_38853_(slotIndex);
        if (!slot.m_6657_()) return;


        ItemStack stack = slot.m_7993_();
        EquipmentSlot equipmentslot = getEquipmentSlot(stack);
        if (equipmentslot == null || equipmentslot.m_20743_() != EquipmentSlot.Type.ARMOR) return;

        // Armor slot index is 3 minus the equipment index, so index 3 maps to slot 0 and index 0
        // maps to slot 3.
        int armorSlot = 3 - equipmentslot.m_20749_();
        Slot armorSlotStack = self.m_38853_(armorSlot);
        // An occupied slot, or one that rejects the item, falls through to the original method.
        if (armorSlotStack == null || armorSlotStack.m_6657_()) return;
        if (!armorSlotStack.m_5857_(stack)) return;


        ItemStack emptyStack = stack.m_41777_();
        slot.m_5852_(ItemStack.f_41583_);
        boolean moved = self.m_38903_(stack, armorSlot, armorSlot + 1, false);
        if (!moved) {
            slot.m_5852_(stack);

            cir.setReturnValue(ItemStack.f_41583_);

            return;
        }


        cir.setReturnValue(emptyStack);
    }

    /**
     * Only an ArmorItem yields a slot. Every other item returns null and is never auto-equipped.
     */
    private static EquipmentSlot getEquipmentSlot(ItemStack stack) {
        if (stack.m_41619_()) return null;
        Item item = stack.m_41720_();
        if (item instanceof ArmorItem) return ((ArmorItem)item).m_40402_();
        
        return null;
    }
}
