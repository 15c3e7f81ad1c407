/*
 * Tags the server's PacketGuiData reply to a script request with the requested script type under
 * the key SymeBexScriptType, by redirecting the packet construction inside handle.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.packets.client.PacketGuiData;
import noppes.npcs.packets.server.SPacketScriptGet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = SPacketScriptGet.class, remap = false)
public abstract class MixinScriptGetType {
    /**
     * Shadowed so the redirect can read the type the incoming request carried.
     */
    @Shadow
    private int type;

    @Redirect(
            method = "handle",
            at = @At(value = "NEW", target = "noppes/npcs/packets/client/PacketGuiData"),
            require = 1
    )
    private PacketGuiData symebex$identifyScriptReply(final CompoundTag data) {
        // The key is written before the packet is built, so the reply carries it.
        data.putInt("SymeBexScriptType", this.type);
        return new PacketGuiData(data);
    }
}
