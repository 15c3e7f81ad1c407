package top.symebex.mixin;

import com.mojang.blaze3d.shaders.BlendMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The blend mode the game last applied, which it skips re-applying when asked for the same one. */
@Mixin(value = BlendMode.class, remap = false)
public interface ShaderBlendModeAccess {
    @Accessor("lastApplied")
    static BlendMode symebex$lastApplied() {
        throw new AssertionError();
    }

    @Accessor("lastApplied")
    static void symebex$lastApplied(BlendMode mode) {
        throw new AssertionError();
    }
}
