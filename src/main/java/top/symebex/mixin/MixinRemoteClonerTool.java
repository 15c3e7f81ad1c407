/*
 * Gives the remote NPC list, delete and teleport packets a tool check that accepts a stack only
 * when it holds the wand or the cloner item.
 */
package top.symebex.mixin;

import net.minecraft.world.item.ItemStack;

import noppes.npcs.CustomItems;
import noppes.npcs.packets.server.SPacketRemoteNpcDelete;
import noppes.npcs.packets.server.SPacketRemoteNpcTp;
import noppes.npcs.packets.server.SPacketRemoteNpcsGet;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Requires the remote wand or cloner as the held tool.
 * 将远程工具限制为遥控器和克隆器。
 */
@Mixin(value = {SPacketRemoteNpcsGet.class, SPacketRemoteNpcDelete.class, SPacketRemoteNpcTp.class },
        remap = false)
public abstract class MixinRemoteClonerTool {
    public boolean toolAllowed(ItemStack stack) {
        // Compares item identity, so any count or data on those two items passes.
        return stack.getItem() == CustomItems.wand || stack.getItem() == CustomItems.cloner;
    }
}
