/*
 * Mixes into the NPC entity so that an array line is replaced by its playback copy at the start of
 * say and saySurrounding, and the chat bubble packet that say builds carries styled text from
 * TextStyles instead of the plain component.
 */
package top.symebex.mixin;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.controllers.data.Line;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.client.PacketChatBubble;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;

import top.symebex.lines.ArrayLine;
import top.symebex.text.TextStyles;

/**
 * Swaps array lines for a playback copy before they are spoken and sends the
 * chat bubble with the line's styled text.
 */
@Mixin(value = EntityNPCInterface.class, remap = false)
public class MixinEntityNPCLineArrays {

    @ModifyVariable(method = {"say", "saySurrounding"}, at = @At("HEAD"),
            argsOnly = true, ordinal = 0)
    private Line symebex$playbackCopy(Line line) {
        // Any other kind of line, including null, is returned unchanged, so only ArrayLine
        // instances are swapped.
        return line instanceof ArrayLine array ? array.forPlayback() : line;
    }

    @Redirect(method = "say",
            at = @At(value = "NEW", target = "(ILnet/minecraft/network/chat/Component;Z)Lnoppes/npcs/packets/client/PacketChatBubble;"))
    private PacketChatBubble symebex$styledChat(int id, Component text, boolean shown,
            Player player, Line line) {
        // The incoming text component is discarded; the entity id and shown flag are kept, and the
        // text is built from the line's "Spans" style data together with its plain text, then
        // converted through legacy() to a component.
        return new PacketChatBubble(id, TextStyles.get(line, "Spans", line.getText()).legacy().component(), shown);
    }
}
