/*
 * Routes the tool check in PacketServerBasic's handler lambda through the clone editor, so
 * CloneEditorPacket.toolAllowed decides which held tools let the packet proceed.
 */
package top.symebex.mixin;

import net.minecraft.world.item.ItemStack;

import noppes.npcs.packets.PacketServerBasic;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import top.symebex.clone.CloneEditorPacket;

/** Let the clone editor decide which tools are allowed for basic server packets. */
@Mixin(value = PacketServerBasic.class, remap = false)
public abstract class MixinCloneEditorPackets {
    /**
     * This targets the compiler-named first lambda of handle; the packet and the tool passed to
     * the original call are handed on unchanged.
     */
    @Redirect(method = "lambda$handle$0", at = @At(value = "INVOKE",
        target = "Lnoppes/npcs/packets/PacketServerBasic;toolAllowed(Lnet/minecraft/world/item/ItemStack;)Z"),
        require = 1)
    private static boolean symebex$backupTool(PacketServerBasic packet, ItemStack tool) {
        return CloneEditorPacket.toolAllowed(packet, tool);
    }
}
