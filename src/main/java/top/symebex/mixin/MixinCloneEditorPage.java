/*
 * Gives the clone editor first refusal on every GUI-open request sent to a player.
 */
package top.symebex.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.constants.EnumGuiType;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.server.SPacketGuiOpen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.clone.CloneEditorPacket;

/** Let the clone editor open the requested page itself when it handles the request. */
@Mixin(value = SPacketGuiOpen.class, remap = false)
public abstract class MixinCloneEditorPage {
    @Inject(method = "sendOpenGui", at = @At("HEAD"), cancellable = true, require = 1)
    private static void symebex$sessionPage(Player player, EnumGuiType type, EntityNPCInterface npc,
        BlockPos pos, CallbackInfo ci) {
        // When CloneEditorPacket.openPage reports it opened the page itself, the original
        // sendOpenGui is cancelled so the packet is not sent a second time.
        if (CloneEditorPacket.openPage(player, npc, type, pos)) ci.cancel();
    }
}
