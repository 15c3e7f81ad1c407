/*
 * Exposes SPacketQuestCompletionCheck's handle method so other code can invoke it on a packet
 * instance.
 */
package top.symebex.mixin;

import noppes.npcs.packets.server.SPacketQuestCompletionCheck;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = SPacketQuestCompletionCheck.class, remap = false)
public interface QuestCompletionAccess {
    @Invoker("handle")
    void symebex$complete();
}
