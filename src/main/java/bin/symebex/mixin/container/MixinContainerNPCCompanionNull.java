/*
 * Stops a ContainerNPCCompanion from being constructed when the entity id it was opened with does
 * not resolve to an entity in the opening player's level. Throwing IllegalStateException aborts
 * construction, so no menu is built around a missing NPC.
 */
package bin.symebex.mixin.container;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;

import noppes.npcs.containers.ContainerNPCCompanion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ContainerNPCCompanion.class, remap = false)
abstract class MixinContainerNPCCompanionNull {

    /**
     * Runs at HEAD, before any constructor body, so only the constructor arguments are available
     * and the handler has to be static.
     */
    @Inject(method = "<init>", at = @At("HEAD"), remap = false)
    private static void symebex$nullGuard(int containerId, final Inventory playerInventory, int entityId, CallbackInfo ci) {
        Entity entity = playerInventory.player.level().getEntity(entityId);
        if (entity == null) {
            throw new IllegalStateException("CNPC: ContainerNPCCompanion 实体 " + entityId + " 未加载，无法打开容器");
        }
    }
}
