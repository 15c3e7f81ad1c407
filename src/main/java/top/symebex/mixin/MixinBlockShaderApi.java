/*
 * Adds shader methods to the scripting block wrapper. Per-player playback goes through the
 * ShaderController of the given player. Render shaders go through a controller keyed by this
 * block's shadowed level and pos. The shared ShaderManager comes from ShaderRuntime.
 */
package top.symebex.mixin;

import java.util.Map;

import net.minecraft.core.BlockPos;

import noppes.npcs.api.IWorld;
import noppes.npcs.api.entity.IPlayer;
import noppes.npcs.api.wrapper.BlockWrapper;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

import top.symebex.shader.ShaderController;
import top.symebex.shader.ShaderInstance;
import top.symebex.shader.ShaderManager;
import top.symebex.shader.ShaderRuntime;

@Mixin(value = BlockWrapper.class, remap = false)
public class MixinBlockShaderApi {
    @Shadow
    @Final
    protected IWorld level;
    @Shadow
    @Final
    protected BlockPos pos;

    @Unique
    public ShaderManager getShaderManager() {
        return ShaderRuntime.manager();
    }

    @Unique
    public ShaderController getShaderController(IPlayer player) {
        return ShaderController.player(player.getMCEntity());
    }

    /**
     * Acts on the given player's controller only. The block's own level and position play no part
     * here.
     */
    @Unique
    public ShaderInstance playShader(IPlayer player, String shader, Map<?, ?> options) {
        return getShaderController(player).play(shader, options);
    }

    @Unique
    public boolean stopShader(IPlayer player, String shader) {
        return getShaderController(player).stop(shader);
    }

    /**
     * Attaches the shader to the controller for this exact level and position, so every wrapper
     * for the same block shares one controller.
     */
    @Unique
    public ShaderInstance setRenderShader(String shader, Map<?, ?> options) {
        return ShaderController.block(level.getMCLevel(), pos).play(shader, options);
    }

    /**
     * Shortcut that passes an empty options map.
     */
    @Unique
    public ShaderInstance setRenderShader(String shader) {
        return setRenderShader(shader, Map.of());
    }

    /**
     * Clears the whole block controller at this position, whatever shaders it holds.
     */
    @Unique
    public void removeRenderShader() {
        ShaderController.block(level.getMCLevel(), pos).clear();
    }
}
