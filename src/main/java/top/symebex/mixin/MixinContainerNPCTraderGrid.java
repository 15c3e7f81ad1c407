package top.symebex.mixin;

import bin.cnpcplus.trader.TraderGrid;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

import noppes.npcs.containers.ContainerNPCTrader;
import noppes.npcs.containers.ContainerNPCTraderSetup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lays the trader shop and setup slots out on the role's paged grid once the host has built them.
 */
@Mixin(value = {ContainerNPCTrader.class, ContainerNPCTraderSetup.class}, remap = false)
public abstract class MixinContainerNPCTraderGrid {
    @Inject(method = "<init>", at = @At("RETURN"))
    private void symebex$layoutGrid(int containerId, Inventory inventory, int entityId, CallbackInfo ci) {
        TraderGrid.layout((AbstractContainerMenu) (Object) this, inventory);
    }
}
