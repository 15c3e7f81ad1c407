/*
 * Lets code holding a ShadowRadiusAccess write any EntityRenderer's shadowRadius field, with Mixin
 * generating the setter that the interface method declares.
 */
package top.symebex.mixin;

import net.minecraft.client.renderer.entity.EntityRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import top.symebex.perf.client.ShadowRadiusAccess;

@Mixin(EntityRenderer.class)
public interface EntityRendererShadowAccess extends ShadowRadiusAccess {
    @Override
    @Accessor("shadowRadius")
    void symebex$setShadowRadius(float value);
}
