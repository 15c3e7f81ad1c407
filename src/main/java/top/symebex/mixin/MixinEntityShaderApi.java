/*
 * Adds shader control methods to the scripting entity wrapper, and each one forwards to the shared
 * ShaderRuntime manager or to a ShaderController picked for the wrapped entity. The play and stop
 * methods pick the controller by the kind of entity, while the render-shader methods always use
 * the entity controller. State lives in the controllers and runtime, not in the mixin.
 */
package top.symebex.mixin;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.api.entity.IPlayer;
import noppes.npcs.api.wrapper.EntityWrapper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

import top.symebex.shader.ShaderController;
import top.symebex.shader.ShaderInstance;
import top.symebex.shader.ShaderManager;
import top.symebex.shader.ShaderRuntime;

@Mixin(value = EntityWrapper.class, remap = false)
public class MixinEntityShaderApi {

    @Shadow protected Entity entity;

    @Unique
    public ShaderManager getShaderManager() {
        return ShaderRuntime.manager();
    }

    @Unique
    public ShaderController getShaderController() {
        // ServerPlayer is tested before Player because it is a subclass of Player. A server player
        // gets a controller tied to that player, any other Player gets the local controller, and
        // any other entity gets the entity controller.
        return entity instanceof ServerPlayer player
                ? ShaderController.player(player)
                : (entity instanceof Player
                ? ShaderController.local()
                : ShaderController.entity(entity));
    }

    @Unique
    public ShaderInstance playShader(String id) {
        return getShaderController().play(id);
    }

    @Unique
    public ShaderInstance playShader(String id, Map<?, ?> options) {
        return getShaderController().play(id, options);
    }

    @Unique
    public ShaderInstance playShader(IPlayer player, String id, Map<?, ?> options) {
        // This uses the given player's Minecraft entity, not the wrapped entity, so a script can
        // start a shader for a player other than this one.
        return ShaderController.player(player.getMCEntity()).play(id, options);
    }

    @Unique
    public boolean stopShader(String id) {
        return getShaderController().stop(id);
    }

    @Unique
    public void stopAllShaders() {
        getShaderController().stopAll();
    }

    @Unique
    public ShaderInstance setRenderShader(String id, Map<?, ?> options) {
        // Unlike playShader, this always goes through the entity controller, even when the wrapped
        // entity is a player.
        return ShaderController.entity(entity).play(id, options);
    }

    @Unique
    public ShaderInstance setRenderShader(String id) {
        // An empty immutable map stands for "no options".
        return setRenderShader(id, Map.of());
    }

    @Unique
    public void removeRenderShader() {
        ShaderController.entity(entity).clear();
    }
}
