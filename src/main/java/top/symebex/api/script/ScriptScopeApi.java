/*
 * Gives scripts read-only access to the running script's context and lifetime. Both calls go to
 * ScriptScope, and each result comes wrapped in Optional, so callers must handle the case where
 * there is no value.
 */
package top.symebex.api.script;

import java.util.Optional;

import noppes.npcs.controllers.IScriptHandler;
import noppes.npcs.controllers.ScriptContainer;

import top.symebex.script.tools.ScriptScope;

public final class ScriptScopeApi {
    /**
     * 只读有效性查询。
     */
    @FunctionalInterface
    public interface ScriptLifetime {
        /**
         * Callers can only ask whether the lifetime is still valid; they cannot end it.
         */
        boolean isValid();
    }

    /** 不可变执行上下文。 */
    public record ScriptExecutionContext(ScriptContainer page, IScriptHandler handler, String hookName,
                                         String effectiveLanguage, String contextId) {
    }

    private ScriptScopeApi() {}

    public static Optional<ScriptExecutionContext> currentContext() {
        return ScriptScope.context();
    }

    public static Optional<ScriptLifetime> captureLifetime() {
        return ScriptScope.capture();
    }
}
