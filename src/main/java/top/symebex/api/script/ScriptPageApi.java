/*
 * Reads and changes a script page's language and runtime state, passing each call to the
 * ScriptPageState that ScriptPageState.of returns for that page. snapshot refreshes that state
 * first. It then records the revision, main text, text hash and effective language together, so
 * later code can compare them against the live page.
 */
package top.symebex.api.script;

import bin.symebex.script.ScriptError;
import bin.symebex.script.ScriptPageState;

import java.lang.ref.WeakReference;
import java.util.Objects;

import noppes.npcs.controllers.ScriptContainer;

public final class ScriptPageApi {
    public enum ResetReason {SOURCE_CHANGED, LINKS_CHANGED, LANGUAGE_CHANGED, RELOAD, OWNER_REMOVED, SHUTDOWN, EXPLICIT}

    /** 保存主文本和其实际语言的快照。 */
    public static final class ScriptSourceSnapshot {
        /**
         * A weak reference, so a snapshot does not keep its page alive. Once the page is
         * collected, it cannot match any owner.
         */
        private final WeakReference<ScriptContainer> page;
        private final long revision;
        private final String mainText;
        private final String sourceHash;
        private final String effectiveLanguage;

        private ScriptSourceSnapshot(ScriptContainer page, long revision, String text, String language) {
            this.page = new WeakReference<>(page);
            this.revision = revision;
            this.mainText = text;
            // The hash is computed once, when the snapshot is taken, from the same text stored in
            // mainText.
            this.sourceHash = ScriptError.hash(text);
            this.effectiveLanguage = language;
        }

        public long revision() {return revision;}

        public String mainText() {return mainText;}

        public String sourceHash() {return sourceHash;}

        public String effectiveLanguage() {return effectiveLanguage;}

        /**
         * Compares by identity, not equality, so only the exact page object the snapshot came from
         * matches.
         */
        boolean belongsTo(ScriptContainer owner) {return page.get() == owner;}
    }

    private ScriptPageApi() {}

    public static String getLanguageOverride(ScriptContainer page) {
        return ScriptPageState.of(page).languageOverride();
    }

    public static String getEffectiveLanguage(ScriptContainer page) {
        return ScriptPageState.of(page).effectiveLanguage();
    }

    /** 接收语言 ID 或别名。 */
    public static void setLanguageOverride(ScriptContainer page, String idOrAlias) {
        // A null argument is rejected here, before the page state sees it.
        ScriptPageState.of(page).setLanguage(Objects.requireNonNull(idOrAlias, "idOrAlias"));
    }

    public static void invalidateRuntime(ScriptContainer page, ResetReason reason) {
        ScriptPageState.of(page).invalidate(Objects.requireNonNull(reason));
    }

    /** 刷新页面状态后捕获源码快照。 */
    public static ScriptSourceSnapshot snapshot(ScriptContainer page) {
        ScriptPageState state = ScriptPageState.of(page);
        // The refresh runs before the revision and language are read, so both reflect current
        // state. The text is then read directly from page.script.
        state.refresh();
        return new ScriptSourceSnapshot(page, state.revision(), page.script, state.effectiveLanguage());
    }
}
