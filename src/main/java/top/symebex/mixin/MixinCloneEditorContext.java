/*
 * Lets the clone editor stop setEditingNpc from changing the player's editing NPC when
 * CloneEditorPacket.retainEditing returns true.
 */
package top.symebex.mixin;

import net.minecraft.world.entity.player.Player;

import noppes.npcs.NoppesUtilServer;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.clone.CloneEditorPacket;

/** Keep the current editing NPC when the clone editor asks to retain it. */
@Mixin(value = NoppesUtilServer.class, remap = false)
public abstract class MixinCloneEditorContext {
    @Inject(method = "setEditingNpc", at = @At("HEAD"), cancellable = true, require = 1)
    private static void symebex$detachedContext(Player player, EntityNPCInterface npc, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole original method, so the earlier editing NPC stays in
        // place.
        if (CloneEditorPacket.retainEditing(player, npc)) ci.cancel();
    }
}
