/*
 * After CustomNPCs handles a player tick on the server, runs the extra tickfix script hook for
 * players with scripts enabled, then ticks the carrier timers of scripted items in the player's
 * inventory. Each scripted item is reached through its wrapper, cast to ScriptItemTimerAccess, and
 * is given the player wrapper, the world wrapper and the server tick count.
 */
package top.symebex.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import noppes.npcs.CustomItems;
import noppes.npcs.ScriptPlayerEventHandler;
import noppes.npcs.api.NpcAPI;
import noppes.npcs.api.event.PlayerEvent;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.PlayerScriptData;
import noppes.npcs.items.ItemScripted;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.script.ExtraScriptHook;
import top.symebex.script.ScriptItemTimerAccess;

@Mixin(value = ScriptPlayerEventHandler.class, remap = false)
public abstract class MixinPlayerTickFix {
    @Inject(method = "onServerTick", at = @At("TAIL"))
    private void symebex$tickFix(PlayerTickEvent.Pre event, CallbackInfo ci) {
        // Only server players go on; any other player entity returns here.
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        PlayerScriptData handler = PlayerData.get(player).scriptData;
        if (handler.isEnabled())
            handler.runScript(ExtraScriptHook.tickfix(), new PlayerEvent.UpdateEvent(handler.getPlayer()));

        Inventory inventory = player.getInventory();
        // getContainerSize spans the main, armour and offhand slots, so scripted items carried in
        // any of them are ticked.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            // Item timers tick whether or not the player's scripts are enabled.
            if (stack.is(CustomItems.scripted_item))
                ((ScriptItemTimerAccess) ItemScripted.GetWrapper(stack)).symebex$tickCarrier(
                        handler.getPlayer(), NpcAPI.Instance().getIWorld(player.serverLevel()), player.server.getTickCount());
        }
    }
}
