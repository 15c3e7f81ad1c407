/*
 * Hooks ServerEventsHandler's entity-interaction handler in two places to change how the cloner
 * item copies a clicked entity. At the end of the handler, a client-side main-hand click with the
 * cloner on a non-player entity is marked successful and cancelled. Inside the handler, the call
 * that serializes the target as a passenger is replaced by CloneMounts.captureForEditor, and the
 * keys of the captured tag are merged into the tag the handler supplied. If the capture fails, the
 * player is told and the error is logged.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import noppes.npcs.CustomItems;
import noppes.npcs.ServerEventsHandler;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.clone.CloneMounts;

@Mixin(value = ServerEventsHandler.class, remap = false)
public abstract class MixinClonerMountCapture {

    @Inject(method = "invoke(Lnet/neoforged/neoforge/event/entity/player/PlayerInteractEvent$EntityInteract;)V",
            at = @At("TAIL"), require = 1)
    private void symebex$consumeClientCopy(final PlayerInteractEvent.EntityInteract event, final CallbackInfo ci) {
        // All four conditions must hold: an interaction from a player target, an off-hand event or
        // any other held item leaves the event unchanged.
        if (event.getEntity().level().isClientSide
                && event.getHand() == InteractionHand.MAIN_HAND
                && event.getEntity().getMainHandItem().getItem() == CustomItems.cloner
                && !(event.getTarget() instanceof Player)) {
            // The result is set before cancelling so that the cancelled interaction reports
            // SUCCESS.
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    @Redirect(method = "invoke(Lnet/neoforged/neoforge/event/entity/player/PlayerInteractEvent$EntityInteract;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;saveAsPassenger(Lnet/minecraft/nbt/CompoundTag;)Z"),
            require = 1)
    private boolean symebex$captureWholeMount(final Entity target, final CompoundTag destination,
                                               final PlayerInteractEvent.EntityInteract event) {
        try {
            // The rider data is taken from the item in the hand that fired the event, which is not
            // necessarily the main hand.
            final CompoundTag captured = CloneMounts.captureForEditor(target,
                    CloneMounts.copyRiders(event.getEntity().getItemInHand(event.getHand())));
            // Each key is put into the handler's own tag, so existing keys stay unless the
            // captured tag has the same key, which then overwrites them.
            for (final String key : captured.getAllKeys()) destination.put(key, captured.get(key));
            return true;
        } catch (Exception | LinkageError e) {
            // LinkageError is caught as well, so a missing or mismatched class behind CloneMounts
            // ends up in this message instead of escaping the handler.
            event.getEntity().sendSystemMessage(Component.translatable(
                    "symebex.clone.mountCopyFailed", String.valueOf(e.getMessage())));
            LoggerFactory.getLogger("symebex").error("[clone] 骑乘复制失败", e);
            // The handler receives false in place of saveAsPassenger's result.
            return false;
        }
    }
}
