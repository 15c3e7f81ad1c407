/*
 * Replaces CustomNpcs's tab setup on the player inventory screen so each extra tab honours a
 * server config flag. When the inventory GUI is enabled, the original handler is cancelled and the
 * vanilla tab is always added. The faction and quest tabs are each added only if their config
 * value reads true, with true passed as the fallback.
 */
package top.symebex.mixin;

import bin.cnpcplus.config.CnpcPlusConfig;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.neoforged.neoforge.client.event.ScreenEvent;

import noppes.npcs.CustomNpcs;
import noppes.npcs.client.ClientEventHandler;
import noppes.npcs.client.gui.player.tabs.InventoryTabFactions;
import noppes.npcs.client.gui.player.tabs.InventoryTabQuests;
import noppes.npcs.client.gui.player.tabs.InventoryTabVanilla;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.config.ServerConfigAccess;

/** Add the faction and quest tabs to the player inventory GUI only when the server config enables them. */
@Mixin(value = ClientEventHandler.class, remap = false)
public abstract class MixinClientInventoryTabs {
    @Inject(method = "guiPostInit", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$inventoryTabs(ScreenEvent.Init.Post event, CallbackInfo ci) {
        // Other screens, or a disabled inventory GUI, fall through to the original handler
        // unchanged.
        if (!(event.getScreen() instanceof InventoryScreen screen) || !CustomNpcs.InventoryGuiEnabled) return;
        // The original tab setup is skipped so the tabs are not added twice.
        ci.cancel();
        event.addListener(new InventoryTabVanilla().init(screen));
        if (ServerConfigAccess.bool(CnpcPlusConfig.INVENTORY_FACTION_TAB, true)) event.addListener(new InventoryTabFactions().init(screen));
        if (ServerConfigAccess.bool(CnpcPlusConfig.INVENTORY_QUEST_TAB, true)) event.addListener(new InventoryTabQuests().init(screen));
    }
}
