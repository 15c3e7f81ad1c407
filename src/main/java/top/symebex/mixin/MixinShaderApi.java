/*
 * Adds shader accessors to WrapperNpcAPI: the shader manager from ShaderRuntime on either side,
 * and a local ShaderController only on the client.
 */
package top.symebex.mixin;

import noppes.npcs.api.wrapper.WrapperNpcAPI;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import top.symebex.shader.ShaderController;
import top.symebex.shader.ShaderManager;
import top.symebex.shader.ShaderRuntime;

@Mixin(value = WrapperNpcAPI.class, remap = false)
public class MixinShaderApi {
    @Unique
    public ShaderManager getShaderManager() {
        return ShaderRuntime.manager();
    }

    @Unique
    public ShaderController getShaderController() {
        // On the server this throws IllegalStateException, pointing scripts to the player's
        // controller instead.
        if (!ShaderRuntime.client()) {
            throw new IllegalStateException("Use player.getShaderController() on the server");
        }
        return ShaderController.local();
    }
}
