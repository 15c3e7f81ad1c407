/*
 * Gives each ScriptContainer a remembered script error. When run prints an exception's stack
 * trace, the redirect builds a ScriptError from the current script text and the throwable,
 * notifies the page state, and still prints the trace. Saving writes the error only while it still
 * matches the script text, and removes the key otherwise. Loading reads it back, and the
 * ScriptErrorAccess methods let other code read or clear it.
 */
package bin.symebex.mixin.script;

import bin.symebex.script.ScriptError;
import bin.symebex.script.ScriptErrorAccess;
import bin.symebex.script.ScriptPageState;

import java.io.PrintWriter;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.controllers.ScriptContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ScriptContainer.class, remap = false)
public abstract class MixinScriptContainerError implements ScriptErrorAccess {

    @Shadow(remap = false) public String script;
    @Unique private ScriptError symebex$error;

    @Override
    public ScriptError symebex$error() {
        return symebex$error;
    }

    @Override
    public void symebex$clearError() {
        symebex$error = null;
    }

    @Redirect(
              method = "run(Ljava/lang/String;Ljava/lang/Object;)V",
              at = @At(value = "INVOKE", target = "Ljava/lang/Throwable;printStackTrace(Ljava/io/PrintWriter;)V"),
              require = 1)
    private void symebex$captureError(Throwable t, PrintWriter writer) {
        symebex$error = ScriptError.from(script, t);
        ScriptPageState.of((ScriptContainer) (Object) this).nativeError(t);
        // The trace is still printed to the original writer, so the existing error output stays
        // the same.
        t.printStackTrace(writer);
    }

    @Inject(method = "save(Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/nbt/CompoundTag;",
            at = @At("RETURN"), require = 1)
    private void symebex$saveError(CompoundTag nbt, CallbackInfoReturnable<CompoundTag> cir) {
        // An error recorded for older script text is dropped from the tag once the script no
        // longer matches it.
        if (symebex$error != null && symebex$error.matches(script)) {
            cir.getReturnValue().put("SymeBexScriptError", symebex$error.save());
        } else {
            cir.getReturnValue().remove("SymeBexScriptError");
        }
    }

    @Inject(method = "load(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"), require = 1)
    private void symebex$loadError(CompoundTag nbt, CallbackInfo ci) {
        // CompoundTag.getCompound returns an empty tag when the key is absent, so ScriptError.load
        // always receives a tag.
        symebex$error = ScriptError.load(nbt.getCompound("SymeBexScriptError"));
    }
}
