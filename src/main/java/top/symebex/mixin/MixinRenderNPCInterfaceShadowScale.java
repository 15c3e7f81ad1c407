/*
 * Redirects the store to shadowRadius inside the NPC renderer's render method. The original
 * assignment is not performed: the radius render computed is multiplied by the NPC's shadow scale
 * from NpcHitboxStore, and the result is written through ShadowRadiusAccess instead. With require
 * = 1, the mixin fails to apply if that field write cannot be found. For example, a computed
 * radius of 0.6 with scale 2 is stored as 1.2.
 */
package top.symebex.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

import noppes.npcs.client.renderer.RenderNPCInterface;
import noppes.npcs.entity.EntityNPCInterface;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import top.symebex.data.NpcHitboxStore;
import top.symebex.perf.client.ShadowRadiusAccess;

@Mixin(value = RenderNPCInterface.class, remap = false)
public abstract class MixinRenderNPCInterfaceShadowScale {

    /**
     * The radius render gives the NPC before it is drawn is scaled by the NPC's shadow scale
     * (display page or script setShadowScale), so 0.5 halves the shadow.
     */
    @Redirect(
        method = "render(Lnoppes/npcs/entity/EntityNPCInterface;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At(value = "FIELD", target = "Lnoppes/npcs/client/renderer/RenderNPCInterface;shadowRadius:F",
                opcode = Opcodes.PUTFIELD),
        require = 1
    )
    private void symebex$scaleShadow(RenderNPCInterface<?> renderer, float radius, EntityNPCInterface npc,
                                     float entityYaw, float partialTick, PoseStack poseStack,
                                     MultiBufferSource buffer, int packedLight) {
        ((ShadowRadiusAccess) renderer).symebex$setShadowRadius(radius * NpcHitboxStore.get(npc.display).shadowScale());
    }
}
