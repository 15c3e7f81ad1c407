/*
 * Mixin that replaces the toolAllowed check inside PacketServerBasic.handle with
 * CloneEditorPacket.toolAllowed, passing the same packet and item. The result of that call alone
 * decides whether the held item passes.
 */
package bin.cnpcplus.mixin.packets;

import net.minecraft.world.item.ItemStack;

import noppes.npcs.packets.PacketServerBasic;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import top.symebex.clone.CloneEditorPacket;

@Mixin(value = PacketServerBasic.class, remap = false)
public class MixinPacketServerBasicTool
{

    /**
     * Declared static to match the static handle method it redirects inside, which takes the
     * packet as its first argument.
     */
    @Redirect(
        method = "handle(Lnoppes/npcs/packets/PacketServerBasic;Lnet/minecraft/server/MinecraftServer;Lnet/minecraft/server/level/ServerPlayer;)V",
        at = @At(
            value = "INVOKE",
            target = "Lnoppes/npcs/packets/PacketServerBasic;toolAllowed(Lnet/minecraft/world/item/ItemStack;)Z"
        ),
        remap = false
    )
    private static boolean symebex$checkTool(PacketServerBasic instance, net.minecraft.world.item.ItemStack item)
    {
        return CloneEditorPacket.toolAllowed(instance, item);
    }
}
