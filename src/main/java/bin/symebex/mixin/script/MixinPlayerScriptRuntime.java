/*
 * Before each runScript, refreshes the tracked state of every player script page. A page whose
 * state reports a reset has its index removed from the shared static errored list, so it is no
 * longer counted as failed.
 */
package bin.symebex.mixin.script;

import bin.symebex.script.ScriptPageState;

import java.util.List;

import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.controllers.data.PlayerScriptData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerScriptData.class, remap = false)
public abstract class MixinPlayerScriptRuntime {

    @Shadow private List<ScriptContainer> scripts;
    @Shadow private static List<Integer> errored;

    @Inject(method = "runScript", at = @At("HEAD"), require = 1)
    private void symebex$refreshPages(CallbackInfo ci) {
        for (int i = 0; i < scripts.size(); i++) {
            var state = ScriptPageState.of(scripts.get(i));
            state.refresh();
            // Integer.valueOf makes this List.remove(Object) and remove by value. A plain int
            // would remove by position instead.
            if (state.takeReset()) errored.remove(Integer.valueOf(i));
        }
    }
}
