package top.symebex.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.containers.ContainerNPCBankInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Takes over shift-click moves in the NPC bank menu: a stack goes from the bank rows to the
 * player's slots, filled from the end, or from the player's slots into the bank. Every path sets a
 * return value, so the original quickMoveStack never runs.
 */
@Mixin(value = ContainerNPCBankInterface.class, remap = false)
public abstract class MixinContainerNPCBankInterface extends AbstractContainerMenu {
    // moveItemStackTo is protected, so the mixin extends the menu class to call it.
    private MixinContainerNPCBankInterface(MenuType<?> type, int containerId) {
        super(type, containerId);
    }

    @Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true)
    private void symebex$quickMoveBank(Player player, int slotIndex, CallbackInfoReturnable<ItemStack> cir) {
        ContainerNPCBankInterface self = (ContainerNPCBankInterface)(Object)this;
        // Nine slots per row, so 3 rows give 27 bank slots; zero or fewer rows means nothing can
        // move.
        int bankSlots = self.getRowNumber() * 9;
        if (bankSlots <= 0) {

            cir.setReturnValue(ItemStack.EMPTY);

            return;
        }

        // Index 0 belongs to the bank range only when the bank is available and not upgradable;
        // with start 1 and 27 slots, the bank is 1 to 27 and the player slots begin at 28.
        int bankStart = self.isAvailable() && !self.canBeUpgraded() ? 0 : 1;
        int bankEnd = bankStart + bankSlots;
        int playerStart = bankEnd;
        int playerEnd = self.slots.size();


        if (slotIndex < 0 || slotIndex >= playerEnd) {

            cir.setReturnValue(ItemStack.EMPTY);

            return;
        }


        Slot slot = self.getSlot(slotIndex);
        if (!slot.hasItem()) {

            cir.setReturnValue(ItemStack.EMPTY);

            return;
        }


        ItemStack current = slot.getItem();
        ItemStack emptyStack = current.copy();
        boolean moved = false;
        // An index in neither range, such as 0 when bankStart is 1, leaves moved false and so
        // returns EMPTY.
        if (slotIndex >= bankStart && slotIndex < bankEnd)
            moved = this.moveItemStackTo(current, playerStart, playerEnd, true);
        else if (slotIndex >= playerStart && slotIndex < playerEnd)
            moved = this.moveItemStackTo(current, bankStart, bankEnd, false);
        if (!moved) {

            cir.setReturnValue(ItemStack.EMPTY);

            return;
        }


        if (current.isEmpty())
            slot.set(ItemStack.EMPTY);
        else
            slot.setChanged();

        // On success the caller gets the copy taken before the move.
        cir.setReturnValue(emptyStack);
    }
}
