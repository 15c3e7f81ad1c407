/*
 * Keeps one script page's language override, runtime diagnostic and revision counter, and resets
 * the page when what it runs changes. remember snapshots the source, linked names and bodies,
 * language, controller load stamps and enablement. refresh compares against that snapshot, calls
 * invalidate for the first difference and then takes a new snapshot; invalidate bumps the
 * revision, flags a reset, stops watching and closes the engine. Lifetimes stay valid only while
 * the revision they captured holds. A diagnostic is stored with a fingerprint of the page's inputs
 * and is dropped once that fingerprint changes; load and save carry both through NBT.
 */
package bin.symebex.script;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

import noppes.npcs.CustomNpcs;
import noppes.npcs.controllers.IScriptHandler;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.controllers.ScriptController;
import noppes.npcs.controllers.data.PlayerScriptData;

import top.symebex.api.script.ApiText;
import top.symebex.api.script.ScriptDiagnosticApi;
import top.symebex.api.script.ScriptLanguageApi;
import top.symebex.api.script.ScriptPageApi;
import top.symebex.api.script.ScriptScopeApi;

public final class ScriptPageState {
    public static final String LANGUAGE_KEY = "SymeBexLanguage";
    public static final String DIAGNOSTIC_KEY = "SymeBexRuntimeDiagnostic";
    /**
     * Held weakly so this state does not keep its page or handler alive; the methods that need
     * them return early or report absence once either is cleared.
     */
    private final WeakReference<ScriptContainer> page;
    private final WeakReference<IScriptHandler> handler;
    private String override = "";
    private String text;
    private String language;
    private List<String> links;
    private List<String> linkedText;
    private ScriptController controller;
    private long loaded;
    private long playerUpdate;
    /**
     * Starts at 1 and rises by one on every invalidate; lifetimes compare against the value they
     * captured.
     */
    private long revision = 1;
    private boolean enabled;
    private boolean scriptingEnabled;
    private boolean reset;
    /**
     * pendingLoad makes the next refresh adopt the current state as its baseline; pendingLegacy
     * marks a diagnostic converted from the older error record.
     */
    private boolean pendingLoad;
    private boolean pendingLegacy;
    /**
     * Set by reportDiagnostic and cleared by begin; while it is set, nativeError records nothing.
     */
    private boolean externallyReported;
    private BooleanSupplier ownerAlive = () -> true;
    private ScriptDiagnosticApi.RuntimeDiagnostic diagnostic;
    /**
     * Fingerprint taken when the diagnostic was stored; empty when there is none.
     */
    private String diagnosticHash = "";

    public ScriptPageState(ScriptContainer page, IScriptHandler handler) {
        this.page = new WeakReference<>(page);
        this.handler = new WeakReference<>(handler);
        remember();
    }

    public static ScriptPageState of(ScriptContainer page) {
        return ((ScriptPageAccess) Objects.requireNonNull(page, "page")).symebex$pageState();
    }

    public long revision() { return revision; }

    /**
     * Reading clears the flag, so only the first caller after an invalidation sees true.
     */
    public boolean takeReset() {
        boolean value = reset;
        reset = false;
        return value;
    }

    public String languageOverride() { return override; }

    public String effectiveLanguage() {
        IScriptHandler owner = handler.get();
        // A set override wins; otherwise the handler's language is resolved.
        return ScriptLanguageApi.resolve(override.isEmpty() ? owner == null ? "" : owner.getLanguage() : override);
    }

    public void setLanguage(String value) {
        // The value is resolved before comparing, so one that resolves to the current override
        // changes nothing. A real change invalidates, which clears the diagnostic, and takes a new
        // snapshot so the next refresh does not report the change again.
        String next = value.isEmpty() ? "" : ScriptLanguageApi.resolve(value);
        if (override.equals(next)) return;
        override = next;
        invalidate(ScriptPageApi.ResetReason.LANGUAGE_CHANGED);
        remember();
    }

    private List<String> linkedText(ScriptContainer script) {
        ScriptController current = ScriptController.Instance;
        // Gives one body per linked name, in script.scripts order; unknown names and a missing
        // controller give empty bodies, and fingerprint indexes this list in step with the names.
        return script.scripts.stream().map(name -> current == null ? "" : current.scripts.getOrDefault(name, "")).toList();
    }

    private void remember() {
        ScriptContainer script = page.get();
        IScriptHandler owner = handler.get();
        if (script == null || owner == null) return;
        text = script.script;
        links = List.copyOf(script.scripts);
        linkedText = linkedText(script);
        language = effectiveLanguage();
        controller = ScriptController.Instance;
        loaded = controller == null ? 0 : controller.lastLoaded;
        playerUpdate = controller == null ? 0 : controller.lastPlayerUpdate;
        enabled = owner.getEnabled();
        scriptingEnabled = CustomNpcs.EnableScripting;
    }

    public void refresh() {
        ScriptContainer script = page.get();
        IScriptHandler owner = handler.get();
        if (script == null || owner == null) return;
        if (pendingLoad) {
            // Adopt the state read by load() as the baseline, so the stored diagnostic is kept.
            remember();
            pendingLoad = false;
            // A legacy diagnostic was fingerprinted during load; recomputing its fingerprint from
            // the adopted state keeps the check at the end of this method from dropping it.
            if (pendingLegacy && diagnostic != null) {
                diagnosticHash = fingerprint();
            }
            pendingLegacy = false;
        }
        ScriptController current = ScriptController.Instance;
        ScriptPageApi.ResetReason reason;
        // Only the first difference in this order counts: source, linked names or bodies,
        // language, controller reload, then enablement; the player-update stamp matters only for
        // player script data.
        if (!Objects.equals(text, script.script)) reason = ScriptPageApi.ResetReason.SOURCE_CHANGED;
        else if (!links.equals(script.scripts) || !linkedText.equals(linkedText(script)))
            reason = ScriptPageApi.ResetReason.LINKS_CHANGED;
        else if (!language.equals(effectiveLanguage()))
            reason = ScriptPageApi.ResetReason.LANGUAGE_CHANGED;
        else if (controller != current
                || loaded != (current == null ? 0 : current.lastLoaded)
                || owner instanceof PlayerScriptData && playerUpdate !=
                (current == null ? 0 : current.lastPlayerUpdate))
            reason = ScriptPageApi.ResetReason.RELOAD;
        else if (enabled != owner.getEnabled() || scriptingEnabled != CustomNpcs.EnableScripting)
            reason = ScriptPageApi.ResetReason.EXPLICIT;
        else reason = null;
        if (reason != null) {
            invalidate(reason);
            remember();
        }
        // Also catches inputs that changed before a loaded baseline was adopted, which no reset
        // reason reports; clearing also clears the page's own error.
        if (diagnostic != null && !diagnosticHash.equals(fingerprint())) diagnostic(null);
    }

    public void invalidate(ScriptPageApi.ResetReason reason) {
        // The bump ends every lifetime captured earlier, and the reset flag waits for takeReset.
        revision++;
        reset = true;
        ScriptLanguageRuntime.unwatch(this);
        ScriptContainer script = page.get();
        if (script != null) {
            ScriptPageAccess access = (ScriptPageAccess) script;
            ScriptEngine engine = access.symebex$engine();
            access.symebex$resetExecutor();
            if (engine != null) ScriptLanguageRuntime.close(engine);
        }
        // Only changes to what the page runs clear the diagnostic; RELOAD and EXPLICIT resets keep
        // it.
        if (reason == ScriptPageApi.ResetReason.SOURCE_CHANGED
                || reason == ScriptPageApi.ResetReason.LINKS_CHANGED
                || reason == ScriptPageApi.ResetReason.LANGUAGE_CHANGED) {
            diagnostic(null);
        }
    }

    /** Refreshes the page state and starts watching it for a new run. */
    public void begin(BooleanSupplier ownerAlive) {
        // refresh must come before watch, because an invalidation it triggers calls unwatch and
        // would otherwise undo the new watch. Clearing externallyReported lets nativeError record
        // failures of this run.
        refresh();
        this.ownerAlive = ownerAlive;
        externallyReported = false;
        ScriptLanguageRuntime.watch(this);
    }

    public boolean ownerPresent() {
        ScriptContainer script = page.get();
        IScriptHandler owner = handler.get();
        // The page must still be listed among the owner's scripts and the supplier from begin must
        // agree; before any begin that supplier returns true.
        return script != null && owner != null && owner.getScripts().contains(script)
                && ownerAlive.getAsBoolean();
    }

    public ScriptScopeApi.ScriptLifetime lifetime() {
        // As in begin, refresh runs before watch so that a pending invalidation cannot remove the
        // watch.
        refresh();
        ScriptLanguageRuntime.watch(this);
        WeakReference<ScriptPageState> weak = new WeakReference<>(this);
        long captured = revision;
        return new ScriptScopeApi.ScriptLifetime() {
            private boolean valid = true;

            @Override
            public boolean isValid() {
                // Once false, the result stays false. Each check refreshes first, so a change
                // detected here bumps the revision and ends this lifetime in the same call.
                if (!valid) return false;
                ScriptPageState state = weak.get();
                if (state == null) {
                    valid = false;
                    return false;
                }
                state.refresh();
                ScriptContainer script = state.page.get();
                IScriptHandler owner = state.handler.get();
                valid = state.revision == captured && CustomNpcs.EnableScripting && script != null
                        && !script.errored && owner != null && owner.getEnabled()
                        && (!(owner instanceof PlayerScriptData player) || player.isEnabled())
                        && state.ownerPresent();
                return valid;
            }
        };
    }

    private String fingerprint() {
        ScriptContainer script = page.get();
        if (script == null) return "";
        StringBuilder value = new StringBuilder();
        // Each part is written as its length, a colon and its text before hashing, so boundaries
        // are unambiguous: ab then c gives 2:ab1:c, while a then bc gives 1:a2:bc.
        for (String part : List.of(script.script, effectiveLanguage())) value.append(part.length()).append(':').append(part);
        List<String> bodies = linkedText(script);
        for (int i = 0; i < script.scripts.size(); i++) {
            String name = script.scripts.get(i);
            String body = bodies.get(i);
            value.append(name.length()).append(':').append(name).append(body.length()).append(':').append(body);
        }
        return ScriptError.hash(value.toString());
    }

    public ScriptDiagnosticApi.RuntimeDiagnostic diagnostic() { return diagnostic; }

    /**
     * Stores a diagnostic supplied from outside; native errors of the current run no longer
     * replace it.
     */
    public void reportDiagnostic(ScriptDiagnosticApi.RuntimeDiagnostic value) {
        diagnostic(value);
        externallyReported = true;
    }

    public void diagnostic(ScriptDiagnosticApi.RuntimeDiagnostic value) {
        diagnostic = value;
        // The fingerprint is taken now, so the diagnostic lasts until the page's inputs differ
        // from this moment.
        diagnosticHash = value == null ? "" : fingerprint();
        ScriptContainer script = page.get();
        if (value == null && script instanceof ScriptErrorAccess access) access.symebex$clearError();
    }

    /**
     * Records a native failure as the page diagnostic, unless a diagnostic was already reported
     * for the current run.
     */
    public void nativeError(Throwable failure) {
        if (externallyReported) return;
        ScriptContainer script = page.get();
        if (script == null) return;
        String source = "main";
        Throwable cause = failure;
        // At most 16 causes are examined. The first ScriptException decides the source, generic
        // engine file names keep main, and a cause that is its own cause stops the walk.
        for (int depth = 0; cause != null && depth < 16; depth++, cause = cause.getCause()) {
            if (cause instanceof ScriptException error) {
                String file = error.getFileName();
                if (file != null && !Set.of("<eval>", "<script>", "<stdin>").contains(file)) source = file;
                break;
            }
            if (cause == cause.getCause()) break;
        }
        ScriptError legacy = ScriptError.from(script.script, failure);
        // A range is computed only for main; if the legacy error cannot be placed in the main
        // text, the source becomes linked with offset -1 and length 0.
        int[] range = source.equals("main") && legacy != null ? legacy.range(script.script) : null;
        if (source.equals("main") && legacy != null && range == null) source = "linked";
        String message = failure.toString();
        diagnostic(new ScriptDiagnosticApi.RuntimeDiagnostic(source, range == null ? -1 : range[0],
                range == null ? 0 : range[1] - range[0],
                ApiText.literal(message.substring(0, Math.min(512, message.length())))));
    }

    public void load(CompoundTag tag) {
        override = tag.getString(LANGUAGE_KEY);
        remember();
        // The next refresh adopts this loaded state as its baseline.
        pendingLoad = true;
        pendingLegacy = false;
        diagnostic = null;
        if (tag.contains(DIAGNOSTIC_KEY)) {
            CompoundTag saved = tag.getCompound(DIAGNOSTIC_KEY);
            String source = saved.getString("Source");
            String message = saved.getString("Message");
            int offset = saved.getInt("Offset");
            int length = saved.getInt("Length");
            // A stored diagnostic is kept only if its source is non-blank, its offset is -1 with
            // length 0 or a non-negative range, and a main range fits the text. With text length
            // 10, offset 8 and length 3 is rejected because 3 exceeds 2.
            if (!source.isBlank() && offset >= -1 && length >= 0 && (offset != -1 || length == 0)
                    && (!source.equals("main") || offset < 0 || offset <= text.length()
                    && length <= text.length() - offset)) {
                List<String> arguments = new ArrayList<>();
                // Type 8 is the NBT string tag id.
                ListTag list = saved.getList("Arguments", 8);
                for (int i = 0; i < list.size(); i++) arguments.add(list.getString(i));
                diagnostic = new ScriptDiagnosticApi.RuntimeDiagnostic(source, offset, length,
                        new ApiText(message, saved.getBoolean("Translatable"), arguments));
                // The saved fingerprint is restored, not recomputed, so the next refresh drops the
                // diagnostic if the inputs no longer match.
                diagnosticHash = saved.getString("Fingerprint");
            }
            // Returning even when validation fails means the older record is never read once the
            // new key exists.
            return;
        }
        ScriptError old = ScriptError.load(tag.getCompound("SymeBexScriptError"));
        // The older record is converted only when it matches the current text; it becomes main
        // with its range when the range can be placed, and linked otherwise.
        if (old != null && old.matches(text)) {
            int[] range = old.range(text);
            diagnostic(new ScriptDiagnosticApi.RuntimeDiagnostic(range == null ? "linked" : "main",
                    range == null ? -1 : range[0], range == null ? 0 : range[1] - range[0],
                    ApiText.literal(old.message())));
            pendingLegacy = true;
        }
    }

    public void save(CompoundTag tag) {
        // refresh runs first so that a diagnostic whose inputs changed is not written; an empty
        // override or a null diagnostic removes its key so no stale value stays in the tag.
        refresh();
        if (override.isEmpty()) tag.remove(LANGUAGE_KEY);
        else tag.putString(LANGUAGE_KEY, override);
        if (diagnostic == null) {
            tag.remove(DIAGNOSTIC_KEY);
            return;
        }
        CompoundTag saved = new CompoundTag();
        saved.putString("Source", diagnostic.sourceId());
        saved.putInt("Offset", diagnostic.offset());
        saved.putInt("Length", diagnostic.length());
        saved.putString("Message", diagnostic.message().value());
        saved.putBoolean("Translatable", diagnostic.message().translatable());
        ListTag arguments = new ListTag();
        diagnostic.message().arguments().forEach(value -> arguments.add(StringTag.valueOf(value)));
        saved.put("Arguments", arguments);
        saved.putString("Fingerprint", diagnosticHash);
        tag.put(DIAGNOSTIC_KEY, saved);
    }
}
