/*
 * Gives outside code the menu's protected addSlot method and its lastSlots and remoteSlots lists
 * through generated Mixin members, so slots can be appended to a menu that already exists.
 */
package top.symebex.mixin;

import net.minecraft.core.NonNullList;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(AbstractContainerMenu.class)
public interface AbstractContainerMenuInvoker {
    @Invoker("addSlot")
    Slot symebex$addSlot(Slot slot);

    // The last-seen and remote slot lists, which must stay index-aligned with the slots.
    @Accessor("lastSlots")
    NonNullList<ItemStack> symebex$getLastSlots();

    @Accessor("remoteSlots")
    NonNullList<ItemStack> symebex$getRemoteSlots();
}
