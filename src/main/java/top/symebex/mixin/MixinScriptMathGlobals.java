/*
 * After ScriptContainer.setEngine stores the language name, adds extra Math functions to
 * JavaScript engines through ScriptApiRegistry.extendJavaScriptMath. The check uses the engine
 * factory's reported language name, so names containing either javascript or ecmascript match and
 * other languages are left alone. A ScriptException from the extension is logged as a warning and
 * not rethrown, so engine setup carries on.
 */
package top.symebex.mixin;

import java.util.Locale;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

import noppes.npcs.controllers.ScriptContainer;

import org.objectweb.asm.Opcodes;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.script.tools.ScriptApiRegistry;

@Mixin(value = ScriptContainer.class, remap = false)
public abstract class MixinScriptMathGlobals {
    @Shadow
    private ScriptEngine engine;

    /**
     * Runs right after the PUTFIELD to currentScriptLanguage inside setEngine; require = 1 fails
     * the mixin if that field write is not found.
     */
    @Inject(method = "setEngine", at = @At(value = "FIELD", target = "Lnoppes/npcs/controllers/ScriptContainer;currentScriptLanguage:Ljava/lang/String;", opcode = Opcodes.PUTFIELD, shift = At.Shift.AFTER), require = 1)
    private void symebex$extendMath(final String languageName, final CallbackInfo callback) {
        // With no engine there is nothing to extend.
        if (this.engine == null) {
            return;
        }

        // Locale.ROOT keeps lower-casing independent of the default locale, where rules such as
        // Turkish dotted and dotless i could break the contains checks.
        final String language = this.engine.getFactory().getLanguageName().toLowerCase(Locale.ROOT);
        if (language.contains("javascript") || language.contains("ecmascript")) {
            try {
                ScriptApiRegistry.extendJavaScriptMath(this.engine);
            } catch (final ScriptException exception) {
                LoggerFactory.getLogger("symebex.script")
                        .warn("Could not extend JavaScript Math. SymeBexMath remains available.", exception);
            }
        }
    }
}
