package top.symebex.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.containers.ContainerNPCBankInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ContainerNPCBankInterface.class, remap = false)
public class MixinContainerNPCBankInterface {
    /**
     * Fully replaces quick-move. Every path sets a return value, so the original method never
     * runs.
     */
    @Inject(method = "m_7648_", at = @At("HEAD"), cancellable = true)
    private void symebex$quickMoveBank(Player player, int slotIndex, CallbackInfoReturnable<ItemStack> cir) {
        ContainerNPCBankInterface self = (ContainerNPCBankInterface)(Object)this;
        int bankSlots = self.getRowNumber() * 9;
        if (bankSlots <= 0) {

            cir.setReturnValue(ItemStack.f_41583_);

            return;
        }

        // Bank slots start at 1 unless the bank is available and not upgradable. For example, 3
        // rows with start 1 gives bank slots 1 to 27 and player slots from 28.
        int bankStart = self.isAvailable() && !self.canBeUpgraded() ? 0 : 1;
        int bankEnd = bankStart + bankSlots;
        int playerStart = bankEnd;
        int playerEnd = self.f_38839_.size();


        if (slotIndex < 0 || slotIndex >= playerEnd) {

            cir.setReturnValue(ItemStack.f_41583_);

            return;
        }


        Slot slot = self.m_38853_(slotIndex);
        if (!slot.m_6657_()) {

            cir.setReturnValue(ItemStack.f_41583_);

            return;
        }


        ItemStack current = slot.m_7993_();
        // Copy taken before the move and returned on success, as quick-move expects.
        ItemStack emptyStack = current.m_41777_();
        boolean moved = false;
        // Bank to player fills from the end, player to bank from the start. With start 1, slot 0
        // is in neither range and moves nothing.
        if (slotIndex >= bankStart && slotIndex < bankEnd)
            moved = self.m_38903_(current, playerStart, playerEnd, true);
        else if (slotIndex >= playerStart && slotIndex < playerEnd)
            moved = self.m_38903_(current, bankStart, bankEnd, false);
        if (!moved) {

            cir.setReturnValue(ItemStack.f_41583_);

            return;
        }


        // An emptied source slot is set empty. Otherwise it is only marked changed.
        if (current.m_41619_())
            slot.m_5852_(ItemStack.f_41583_);
        else
            slot.m_6654_();

        cir.setReturnValue(emptyStack);
    }
}
