/*
 * Wraps the addClone call in the server clone-save packet handler so that a failed save is
 * reported to the sending player, while the handler still gets addClone's tab name back.
 */
package top.symebex.mixin;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import noppes.npcs.controllers.ServerCloneController;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.server.SPacketCloneSave;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = SPacketCloneSave.class, remap = false)
public abstract class MixinCloneSaveFeedback {
    /**
     * Server-side counterpart: failure means lastLoaded is unchanged after addClone. The red
     * message goes to the packet's player, and the SymeBexCloneSource key is handled on a derived
     * tag.
     */
    @Redirect(method = "handle", at = @At(value = "INVOKE", target = "Lnoppes/npcs/controllers/ServerCloneController;addClone(Lnet/minecraft/nbt/CompoundTag;Ljava/lang/String;I)Ljava/lang/String;"), require = 1)
    private String symebex$reportFailure(ServerCloneController controller, CompoundTag nbt, String name, int tab) {
        // This snapshot, taken before the call, is what the comparison afterwards tests.
        long id = controller.lastLoaded;
        // The copy leaves the packet's own tag untouched.
        CompoundTag stamped = nbt.copy();
        stamped.remove("SymeBexCloneSource");
        String tabName = controller.addClone(stamped, name, tab);
        if (controller.lastLoaded == id)
            ((PacketServerBasic)(Object)this).player.sendSystemMessage(Component.translatable("symebex.clone.saveFailed").withStyle(ChatFormatting.RED));
        return tabName;
    }
}
