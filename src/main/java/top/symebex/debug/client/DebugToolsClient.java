/*
 * Client-side hooks for the debug wands. During item color registration, both wand items borrow
 * the tint of a stock wand stack. Incoming snapshot packets either open a fresh debug screen or
 * update the open one when its session matches.
 */
package top.symebex.debug.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

import noppes.npcs.CustomItems;

import top.symebex.debug.DebugToolPacket;
import top.symebex.questtrigger.ModRegistry;

@EventBusSubscriber(modid = "symebex", value = Dist.CLIENT)
public final class DebugToolsClient {
    private DebugToolsClient() {}

    @SubscribeEvent
    public static void colors(RegisterColorHandlersEvent.Item event) {
        // One shared stack; every tint lookup for either wand is answered as if for this item.
        ItemStack wand = new ItemStack(CustomItems.wand);
        event.register(
            (stack, tint) -> Minecraft.getInstance().getItemColors().getColor(wand, tint),
            ModRegistry.QUEST_WAND.get(),
            ModRegistry.FACTION_WAND.get());
    }

    public static void accept(DebugToolPacket.Snapshot packet) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || packet.data() == null)
            return;
        if (packet.open())
            mc.setScreen(new GuiDebugTools(packet));
        else if (mc.screen instanceof GuiDebugTools gui && gui.session == packet.session())
            gui.receive(packet.data());
    }
}
