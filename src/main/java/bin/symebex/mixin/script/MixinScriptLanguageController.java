/*
 * Hooks the script controller. Once construction finishes, it attaches the language runtime.
 * Engine lookups for languages registered with ScriptLanguageApi return a runtime-created engine,
 * while other names fall through to the original lookup. Each loadCategories first reloads the
 * runtime.
 */
package bin.symebex.mixin.script;

import bin.symebex.script.ScriptLanguageRuntime;

import javax.script.ScriptEngine;

import noppes.npcs.controllers.ScriptController;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.api.script.ScriptLanguageApi;

@Mixin(value = ScriptController.class, remap = false)
public abstract class MixinScriptLanguageController {

    @Inject(method = "<init>", at = @At("RETURN"), require = 1)
    private void symebex$installLanguages(CallbackInfo ci) {
        ScriptLanguageRuntime.attach((ScriptController) (Object) this);
    }

    @Inject(method = "getEngineByName(Ljava/lang/String;)Ljavax/script/ScriptEngine;",
            at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$registeredEngine(String language,
                                          CallbackInfoReturnable<ScriptEngine> cir) {
        // Setting the return value cancels the original lookup, so a registered name never reaches
        // the controller's own engines.
        if (ScriptLanguageApi.find(language).isPresent()) {
            cir.setReturnValue(ScriptLanguageRuntime.create(language));
        }
    }

    @Inject(method = "loadCategories()V", at = @At("HEAD"), require = 1)
    private void symebex$reloadPages(CallbackInfo ci) {
        ScriptLanguageRuntime.reload();
    }
}
