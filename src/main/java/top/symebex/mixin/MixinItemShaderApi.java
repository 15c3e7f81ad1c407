/*
 * Adds public shader methods to the scripted item wrapper, each delegating to the shader runtime.
 * The player methods go through ShaderController.player for the player's entity. The render-shader
 * methods go through ShaderController.item for this wrapper's stack paired with the player's
 * entity, so play, stop and clear act on different controllers.
 */
package top.symebex.mixin;

import java.util.Map;

import noppes.npcs.api.entity.IPlayer;
import noppes.npcs.api.wrapper.ItemScriptedWrapper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import top.symebex.shader.ShaderController;
import top.symebex.shader.ShaderInstance;
import top.symebex.shader.ShaderManager;
import top.symebex.shader.ShaderRuntime;

/**
 * Exposes shader controls on scripted item wrappers.
 */
@Mixin(value = ItemScriptedWrapper.class, remap = false)
public class MixinItemShaderApi {
    @Unique public ShaderManager getShaderManager() { return ShaderRuntime.manager(); }

    @Unique
    public ShaderController getShaderController(IPlayer player) {
        return ShaderController.player(player.getMCEntity());
    }

    @Unique
    public ShaderInstance playShader(IPlayer player, String id, Map<?, ?> options) {
        return getShaderController(player).play(id, options);
    }

    @Unique
    public boolean stopShader(IPlayer player, String id) {
        return getShaderController(player).stop(id);
    }

    @Unique
    public ShaderInstance setRenderShader(IPlayer player, String id, Map<?, ?> options) {
        // Plays on the controller for this item stack, whereas playShader targets the player's own
        // controller.
        return ShaderController.item(((ItemScriptedWrapper) (Object) this).getMCItemStack(),
            player.getMCEntity()).play(id, options);
    }

    @Unique
    public void removeRenderShader(IPlayer player) {
        ShaderController.item(((ItemScriptedWrapper) (Object) this).getMCItemStack(),
            player.getMCEntity()).clear();
    }
}
