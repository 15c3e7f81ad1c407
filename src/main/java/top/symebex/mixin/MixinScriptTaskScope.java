/*
 * Wraps each ScriptContainer.run(code, event) call in ScriptScope.run, which receives the
 * container, its handler, the code and event, and a callback that performs the original run.
 * Inside that run, just before the engine evaluates the script text, ScriptEvents.bind is applied
 * to the engine. Per call, the order is therefore ScriptScope's own work, then the original run up
 * to eval, then event binding, then eval, then anything ScriptScope does after the callback
 * returns.
 */
package top.symebex.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import javax.script.ScriptEngine;

import noppes.npcs.controllers.IScriptHandler;
import noppes.npcs.controllers.ScriptContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.script.tools.ScriptEvents;
import top.symebex.script.tools.ScriptScope;

@Mixin(value = ScriptContainer.class, remap = false)
public abstract class MixinScriptTaskScope {
    @Shadow
    private IScriptHandler handler;

    @Shadow
    private ScriptEngine engine;

    /**
     * Fires at the eval(String) call inside run, so binding happens only on the path that actually
     * evaluates code, after any earlier setup in run.
     */
    @Inject(at = @At(value = "INVOKE", target = "Ljavax/script/ScriptEngine;eval(Ljava/lang/String;)Ljava/lang/Object;"), method = "run(Ljava/lang/String;Ljava/lang/Object;)V", require = 1)
    private void symebex$eventBinding(final String code, final Object event, final CallbackInfo callback) {
        ScriptEvents.bind(this.engine);
    }

    @WrapMethod(method = "run(Ljava/lang/String;Ljava/lang/Object;)V")
    private void symebex$scriptScope(final String code, final Object event, final Operation<Void> original) {
        ScriptScope.run((ScriptContainer) (Object) this, this.handler, code, event,
                () -> {
                    // The lambda must return a value, so it returns null because the original run
                    // has no result.
                    original.call(code, event);
                    return null;
                });
    }
}
