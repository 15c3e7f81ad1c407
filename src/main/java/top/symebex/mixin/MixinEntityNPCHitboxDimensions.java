/*
 * Lets NpcHitboxStore supply the default dimensions for both NPC classes. The wrapped original
 * method is passed in as a fallback supplier, so the store can defer to it. Priority 900 puts this
 * mixin ahead of default-priority mixins on the same targets.
 */
package top.symebex.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;

import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;

import top.symebex.data.NpcHitboxStore;

@Mixin(value = {EntityNPCInterface.class, EntityCustomNpc.class}, priority = 900, remap = false)
public abstract class MixinEntityNPCHitboxDimensions {
    // Wraps getDefaultDimensions, which the final LivingEntity.getDimensions calls, so the stored
    // hitbox can replace the original dimensions.
    @WrapMethod(method = "getDefaultDimensions", require = 1)
    private EntityDimensions symebex$rectangularHitbox(Pose pose, Operation<EntityDimensions> original) {
        // The original method runs only if the store invokes the supplier.
        return NpcHitboxStore.resolve((EntityNPCInterface) (Object) this, pose,
                () -> original.call(pose));
    }
}
