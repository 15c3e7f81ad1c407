/*
 * Mixin accessors on EffectInstance that read its list of sampler names and its map from each
 * sampler name to a supplier of the bound texture id.
 */
package top.symebex.mixin;

import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;

import net.minecraft.client.renderer.EffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads a post program's sampler names and their bound textures.
 */
@Mixin(value = EffectInstance.class, remap = false)
public interface ShaderEffectInstanceAccess {
    @Accessor("samplerNames")
    List<String> symebex$samplerNames();

    @Accessor("samplerMap")
    Map<String, IntSupplier> symebex$samplers();
}
