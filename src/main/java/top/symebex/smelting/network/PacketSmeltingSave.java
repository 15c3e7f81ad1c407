/*
 * Server-bound message that saves one smelting recipe sent as a CompoundTag; encode and decode
 * move only that tag, and handle does the work later on the queue given to enqueueWork. The queued
 * step drops the message silently if there is no sender, the sender fails m_20310_(2), or the tag
 * is null. It then builds SmeltingRecipeData, swaps in the stacks from the sender's open
 * ContainerSmeltingRecipes, clamps the numbers, and updates or creates the registry entry. Only on
 * success are recipes reinjected and resent.
 */
package top.symebex.smelting.network;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;

import top.symebex.smelting.ContainerSmeltingRecipes;
import top.symebex.smelting.SmeltingRecipeData;
import top.symebex.smelting.SmeltingRecipeManager;
import top.symebex.smelting.SmeltingRecipeRegistry;

public class PacketSmeltingSave {
    /**
     * May be null when built directly; handle checks for null before reading it.
     */
    private final CompoundTag data;

    public PacketSmeltingSave(CompoundTag data) {
        this.data = data;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130079_(this.data);
    }

    public static PacketSmeltingSave decode(FriendlyByteBuf buf) {
        return new PacketSmeltingSave(buf.m_130260_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null || !sender.m_20310_(2) || this.data == null) return;

            SmeltingRecipeData d = SmeltingRecipeData.fromNBT(this.data);
            // A 70-character name keeps its first 64 characters; a null name is left null.
            if (d.name != null && d.name.length() > 64) d.name = d.name.substring(0, 64);

            // Authoritative ingredients are sourced from the server-side GUI container.
            AbstractContainerMenu menu = sender.f_36096_;
            // Any stacks inside the tag are overwritten below, so with no such menu open nothing
            // is saved.
            if (!(menu instanceof ContainerSmeltingRecipes c)) return;
            d.input = c.getInput().m_41777_();
            d.fuel = c.getFuel().m_41777_();
            d.output = c.getOutput().m_41777_();
            // Fuel is not checked here, only input and output.
            if (d.input.m_41619_() || d.output.m_41619_()) return;
            // NaN or infinity becomes 200; finite values are raised to at least 0.01, so 0 or -5
            // become 0.01 and 150 stays 150.
            d.cookTime = Float.isFinite(d.cookTime) ? Math.max(0.01f, d.cookTime) : 200f;
            // Only non-finite xp is reset; negative values pass through.
            if (!Float.isFinite(d.xp)) d.xp = 0f;

            // A non-negative id updates an existing entry, and a negative id creates one; a create
            // counts as success when it returns non-null.
            boolean ok = d.id >= 0 ? SmeltingRecipeRegistry.update(d) : SmeltingRecipeRegistry.create(d) != null;
            if (!ok) return;

            // Reinject recipes into the server RecipeManager, then resync clients.
            SmeltingRecipeManager.injectAll(sender.f_8924_.m_129894_());
            SmeltingRecipeManager.syncToPlayers(sender.f_8924_);
            SmeltingRecipeManager.resendVanillaRecipes(sender);
        });
        // Runs right after queueing, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}
