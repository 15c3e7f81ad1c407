/*
 * Gives CustomNPCs entities pose-specific boxes from NpcHitboxStore in place of the plain
 * dimension-based boxes. getLocalBoundsForPose is answered with a box built at the origin. The box
 * tested in wouldNotSuffocateAtTargetPose is built at the target position. Other living entities
 * keep the vanilla behaviour in both places.
 */
package top.symebex.mixin;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.data.NpcHitboxStore;

@Mixin(value = LivingEntity.class, remap = false)
public abstract class MixinLivingEntityHitboxPose {

    @Inject(method = "getLocalBoundsForPose", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$rectangularPose(Pose pose, CallbackInfoReturnable<AABB> cir) {
        if ((Object) this instanceof EntityNPCInterface npc) {
            // Building at 0,0,0 yields a box relative to the entity rather than placed in the
            // world.
            cir.setReturnValue(NpcHitboxStore.makeBoundingBox(npc, pose, 0.0, 0.0, 0.0));
        }
    }

    @Redirect(
        method = "wouldNotSuffocateAtTargetPose",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/EntityDimensions;makeBoundingBox(Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/AABB;"),
        require = 1
    )
    private AABB symebex$targetPoseBox(EntityDimensions dimensions, Vec3 position, Pose pose) {
        // The extra pose argument is captured from wouldNotSuffocateAtTargetPose so the NPC box
        // matches the pose being tested.
        return (Object) this instanceof EntityNPCInterface npc
            ? NpcHitboxStore.makeBoundingBox(npc, pose, position.x, position.y, position.z)
            : dimensions.makeBoundingBox(position);
    }
}
