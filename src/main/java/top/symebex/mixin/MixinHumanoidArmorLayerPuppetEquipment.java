/*
 * Hooks armor rendering for a custom NPC whose job type is 9 and whose JobPuppet is active. For
 * each armor slot, the puppet's matching part config is added to the armor model's parts. Offsets
 * and the config per slot are read through the JobPuppetAccessor and PartConfigAccessor casts.
 */
package top.symebex.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.roles.JobPuppet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.puppet.JobPuppetAccessor;
import top.symebex.puppet.PartConfigAccessor;

/**
 * Applies a puppet's part offsets and rotations to the armor model parts of its
 * head, chest, legs and feet slots.
 */
@Mixin(value = HumanoidArmorLayer.class, priority = 100)
public class MixinHumanoidArmorLayerPuppetEquipment {

    /**
     * Injected right after copyPropertiesTo, so the additions land on top of the pose just copied
     * into the armor model instead of being overwritten by it.
     */
    @Inject(method = "renderArmorPiece",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/model/HumanoidModel;copyPropertiesTo(Lnet/minecraft/client/model/HumanoidModel;)V",
                    shift = At.Shift.AFTER))
    private void symebex$applyPuppetArmorOffsets(PoseStack poseStack, MultiBufferSource buffer, LivingEntity entity, EquipmentSlot slot, int packedLight, HumanoidModel<?> model, CallbackInfo ci) {
        if (!(entity instanceof EntityCustomNpc npc) || npc.job.getType() != 9) return;
        JobPuppet job = (JobPuppet) (Object) npc.job;
        // An inactive puppet leaves the armor pose untouched.
        if (!job.isActive()) return;
        JobPuppetAccessor acc = (JobPuppetAccessor) job;

        switch (slot) {
            case HEAD -> symebex$apply(acc.symebex$getHelmet(), model.head);
            case CHEST -> symebex$apply(acc.symebex$getChestplate(), model.body);
            // Leggings and boots each apply the same config to both leftLeg and rightLeg.
            case LEGS -> {
                symebex$apply(acc.symebex$getLeggings(), model.leftLeg);
                symebex$apply(acc.symebex$getLeggings(), model.rightLeg);
            }
            case FEET -> {
                symebex$apply(acc.symebex$getBoots(), model.leftLeg);
                symebex$apply(acc.symebex$getBoots(), model.rightLeg);
            }
            default -> {}
        }
    }

    private static void symebex$apply(JobPuppet.PartConfig config, ModelPart part) {
        // Skips null or disabled configs and any config that is not a PartConfigAccessor. Values
        // are added to the part's current pose, not assigned.
        if (config == null || config.disabled || !(config instanceof PartConfigAccessor acc)) return;
        part.x += acc.symebex$getOffsetX();
        part.y += acc.symebex$getOffsetY();
        part.z += acc.symebex$getOffsetZ();
        // Rotation settings are scaled by π, so a setting of 0.5 adds π/2 radians.
        part.xRot += config.rotationX * (float) Math.PI;
        part.yRot += config.rotationY * (float) Math.PI;
        part.zRot += config.rotationZ * (float) Math.PI;
    }
}
