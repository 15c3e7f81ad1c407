/*
 * Mixin accessor that reads whether the entity render dispatcher currently has shadow rendering
 * enabled.
 */
package top.symebex.mixin;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = EntityRenderDispatcher.class, remap = false)
public interface EntityPreviewDispatcherAccess {
    @Accessor("shouldRenderShadow")
    boolean symebex$renderShadow();
}
