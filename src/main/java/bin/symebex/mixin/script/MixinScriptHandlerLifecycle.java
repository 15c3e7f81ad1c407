/*
 * For each listed script-holding class, once setLanguage or setEnabled finishes, refreshes the
 * state of every script page. This keeps per-page state in step with the handler's language and
 * enabled flag.
 */
package bin.symebex.mixin.script;

import bin.symebex.script.ScriptPageState;

import noppes.npcs.controllers.IScriptHandler;
import noppes.npcs.controllers.ScriptContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {
        "noppes.npcs.entity.data.DataScript",
        "noppes.npcs.controllers.data.PlayerScriptData",
        "noppes.npcs.controllers.data.ForgeScriptData",
        "noppes.npcs.blocks.tiles.TileScripted",
        "noppes.npcs.blocks.tiles.TileScriptedDoor",
        "noppes.npcs.api.wrapper.ItemScriptedWrapper"
}, remap = false)
public abstract class MixinScriptHandlerLifecycle {

    @Inject(method = {"setLanguage(Ljava/lang/String;)V", "setEnabled(Z)V"},
            at = @At("TAIL"), require = 1)
    private void symebex$handlerChanged(CallbackInfo ci) {
        // The cast relies on every target class implementing IScriptHandler. At TAIL the new
        // language or flag is already set when pages refresh.
        for (ScriptContainer page : ((IScriptHandler) this).getScripts()) ScriptPageState.of(page).refresh();
    }
}
