/*
 * Implemented by script containers so that ScriptPageState can reach the page's state, handler and
 * engine, and can reset its executor.
 */
package bin.symebex.script;

import javax.script.ScriptEngine;

import noppes.npcs.controllers.IScriptHandler;

public interface ScriptPageAccess {
    ScriptPageState symebex$pageState();
    IScriptHandler symebex$handler();
    ScriptEngine symebex$engine();
    void symebex$resetExecutor();
}
