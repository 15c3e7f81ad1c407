/*
 * Adds globals to ScriptContainer's shared Data map once, when the class's static initializer
 * finishes: a logger under SymeBexLog, then whatever ScriptApiRegistry.bind puts into the same
 * map.
 */
package top.symebex.mixin;

import noppes.npcs.controllers.ScriptContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.script.tools.ScriptApiRegistry;

@Mixin(value = ScriptContainer.class, remap = false)
public abstract class MixinScriptEngineGlobals {
    /**
     * TAIL of <clinit> runs after the static fields, including Data, are set up, so the puts land
     * in a ready map; require = 1 makes Mixin fail loudly if the injection point is not found.
     */
    @Inject(method = "<clinit>", at = @At("TAIL"), require = 1)
    private static void symebex$globals(final CallbackInfo callback) {
        final Logger logger = LoggerFactory.getLogger("symebex.script");
        ScriptContainer.Data.put("SymeBexLog", logger);
        ScriptApiRegistry.bind(ScriptContainer.Data);
    }
}
