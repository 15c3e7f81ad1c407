/*
 * Adds the requested clone tab number to the compound that sendList sends to the client.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import noppes.npcs.packets.client.PacketGuiData;
import noppes.npcs.packets.server.SPacketCloneList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Include the requested clone tab in the clone list data sent to the client. */
@Mixin(value = SPacketCloneList.class, remap = false)
public abstract class MixinCloneListTab {
    /**
     * The redirect receives sendList's own arguments, player and tab, after the constructor's
     * compound, which is how the tab number is available here.
     */
    @Redirect(method = "sendList", at = @At(value = "NEW",
        target = "(Lnet/minecraft/nbt/CompoundTag;)Lnoppes/npcs/packets/client/PacketGuiData;"),
        require = 1)
    private static PacketGuiData symebex$tab(CompoundTag data, ServerPlayer player, int tab) {
        // The tab is written into the compound before it is wrapped, so it travels in the same
        // packet.
        data.putInt("SymeBexCloneListTab", tab);
        return new PacketGuiData(data);
    }
}
