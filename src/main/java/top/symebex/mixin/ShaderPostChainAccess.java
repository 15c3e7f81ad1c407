/*
 * Mixin accessor on PostChain that returns its list of PostPass entries, the passes the chain
 * runs.
 */
package top.symebex.mixin;

import java.util.List;

import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the passes of a post chain.
 */
@Mixin(value = PostChain.class, remap = false)
public interface ShaderPostChainAccess {
    @Accessor("passes")
    List<PostPass> symebex$passes();
}
