/*
 * Attaches a ScriptPageState to each script container and keeps it in step with the container's
 * life cycle. The state is built when the constructor returns. Before a load it is invalidated,
 * and after the load it reads from the same tag; before a save it is refreshed, and after the save
 * it writes into the returned tag. The run path takes its script language from the page state
 * instead of the handler. Engine setup goes through a wrapper that maps the requested name and
 * turns any failure into a recorded diagnostic.
 */
package bin.cnpcplus.mixin.script;

import bin.symebex.script.ScriptPageAccess;
import bin.symebex.script.ScriptPageState;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.HashSet;

import javax.script.ScriptEngine;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.controllers.IScriptHandler;
import noppes.npcs.controllers.ScriptContainer;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.api.script.ScriptLanguageApi;
import top.symebex.api.script.ScriptPageApi;

@Mixin(value = ScriptContainer.class, remap = false)
public abstract class MixinScriptPageRuntime implements ScriptPageAccess {
    @Shadow
    private IScriptHandler handler;

    @Shadow
    private ScriptEngine engine;

    @Shadow
    private String currentScriptLanguage;

    @Shadow
    private boolean init;

    @Shadow
    private HashSet<String> unknownFunctions;

    @Shadow
    public String fullscript;

    @Shadow
    public boolean errored;

    @Shadow
    public long lastCreated;

    /**
     * Set at constructor return, so it is non-null for every later hook; the load, save, run and
     * setEngine hooks all dereference it without a check.
     */
    @Unique
    private ScriptPageState symebex$page;

    @Override
    public ScriptPageState symebex$pageState() {
        return this.symebex$page;
    }

    @Override
    public IScriptHandler symebex$handler() {
        return this.handler;
    }

    @Override
    public ScriptEngine symebex$engine() {
        return this.engine;
    }

    /**
     * Clears all the shadowed executor fields, leaving no engine, no language, no init flag and no
     * error, but leaves the page state itself untouched.
     */
    @Override
    public void symebex$resetExecutor() {
        this.engine = null;
        this.currentScriptLanguage = null;
        this.init = false;
        // Clearing keeps the same set instance rather than replacing it.
        this.unknownFunctions.clear();
        this.fullscript = "";
        this.lastCreated = 0L;
        this.errored = false;
    }

    @Inject(method = "<init>", at = @At("RETURN"), require = 1)
    private void symebex$createState(IScriptHandler handler, CallbackInfo ci) {
        this.symebex$page = new ScriptPageState((ScriptContainer) (Object) this, handler);
    }

    @Inject(method = "load(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("HEAD"), require = 1)
    private void symebex$beforeLoad(CompoundTag compound, CallbackInfo ci) {
        // Runs at HEAD, so the page is invalidated before the container reads the tag; the page's
        // own data is read at TAIL from the same compound.
        symebex$page.invalidate(ScriptPageApi.ResetReason.RELOAD);
    }

    @Inject(method = "load(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"), require = 1)
    private void symebex$loadPage(CompoundTag compound, CallbackInfo ci) {
        symebex$page.load(compound);
    }

    @Inject(method = "save(Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/nbt/CompoundTag;", at = @At("HEAD"), require = 1)
    private void symebex$beforeSave(CompoundTag compound, CallbackInfoReturnable<CompoundTag> ci) {
        // Refreshing at HEAD brings the page state up to date before the container writes
        // anything.
        symebex$page.refresh();
    }

    @Inject(method = "save(Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/nbt/CompoundTag;", at = @At("RETURN"), require = 1)
    private void symebex$savePage(CompoundTag compound, CallbackInfoReturnable<CompoundTag> ci) {
        // Uses the tag that save returns rather than the argument, so the page data lands in
        // whatever compound the caller actually receives.
        symebex$page.save(ci.getReturnValue());
    }

    @Redirect(
        method = "run(Ljava/lang/String;Ljava/lang/Object;)V",
        at = @At(
            value = "INVOKE",
            target = "Lnoppes/npcs/controllers/IScriptHandler;getLanguage()Ljava/lang/String;"
        ),
        require = 1
    )
    private String symebex$effectiveLanguage(IScriptHandler owner) {
        // Replaces the handler's getLanguage call inside run, so execution follows the page's
        // effective language; the handler argument is ignored.
        return symebex$page.effectiveLanguage();
    }

    @WrapMethod(method = "setEngine(Ljava/lang/String;)V")
    private void symebex$selectEngine(String requestedEngine, Operation<Void> original) {
        try {
            // The requested name passes through ScriptLanguageApi.engineName before the original
            // setEngine sees it.
            original.call(ScriptLanguageApi.engineName(requestedEngine));
        } catch (RuntimeException | LinkageError error) {
            // On a runtime or linkage failure the page is reset explicitly, the container is
            // flagged errored, and the error is recorded and logged with the requested name;
            // nothing is rethrown.
            symebex$page.invalidate(ScriptPageApi.ResetReason.EXPLICIT);
            this.errored = true;
            symebex$page.nativeError(error);
            LoggerFactory.getLogger("symebex.script").error(
                "Cannot create script engine {}", requestedEngine, error);
        }
        // Handles the case where the original marked the container errored without throwing and
        // left no engine: a synthetic error naming the requested language becomes the diagnostic,
        // but an existing diagnostic is never overwritten.
        if (this.engine == null && this.errored && symebex$page.diagnostic() == null) {
            symebex$page.nativeError(new IllegalStateException(
                "Script language unavailable: " + requestedEngine));
        }
    }
}
