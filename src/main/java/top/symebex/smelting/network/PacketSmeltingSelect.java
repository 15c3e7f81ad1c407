/*
 * Server-bound message that carries a recipe id chosen in the recipe GUI. The queued handler
 * applies the same sender and m_20310_(2) checks, needs a ContainerSmeltingRecipes to be open, and
 * stores the id in selectedId. Next it hands the stacks in the three grid slots back to the
 * player. Finally it fills the grid with the stacks of the matching registry entry, or empties it.
 */
package top.symebex.smelting.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import top.symebex.smelting.ContainerSmeltingRecipes;
import top.symebex.smelting.SmeltingRecipeData;
import top.symebex.smelting.SmeltingRecipeRegistry;

public class PacketSmeltingSelect {
    private final int id;

    public PacketSmeltingSelect(int id) {
        this.id = id;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.id);
    }

    public static PacketSmeltingSelect decode(FriendlyByteBuf buf) {
        return new PacketSmeltingSelect(buf.readInt());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || !player.m_20310_(2)) return;
            AbstractContainerMenu menu = player.f_36096_;
            if (!(menu instanceof ContainerSmeltingRecipes c)) return;

            // Stored even when the registry has no entry for this id.
            c.selectedId = this.id;
            // A negative id, such as -1, means a cleared selection: d is null and all three slots
            // end empty.
            SmeltingRecipeData d = this.id < 0 ? null : SmeltingRecipeRegistry.get(this.id);

            // Return the current grid items to the player, then fill the grid with the selected recipe.
            for (int i = 0; i < 3; i++) {
                ItemStack old = c.recipe.m_8020_(i);
                if (!old.m_41619_()) {
                    // The slot is emptied before the stack is handed out, so it does not stay in
                    // the grid as well.
                    c.recipe.m_6836_(i, ItemStack.f_41583_);
                    // When m_36054_ returns false, m_36176_ is called with the same stack.
                    if (!player.m_150109_().m_36054_(old)) {
                        player.m_36176_(old, false);
                    }
                }
            }
            // Slots follow a fixed order: 0 holds fuel, 1 input and 2 output, the same mapping the
            // save path reads back.
            c.recipe.m_6836_(0, d == null ? ItemStack.f_41583_ : d.fuel.m_41777_());
            c.recipe.m_6836_(1, d == null ? ItemStack.f_41583_ : d.input.m_41777_());
            c.recipe.m_6836_(2, d == null ? ItemStack.f_41583_ : d.output.m_41777_());
            // Called once, after all three slots are set.
            c.m_38946_();
        });
        ctx.get().setPacketHandled(true);
    }
}
