/*
 * Read and clear access to a holder's stored ScriptError.
 */
package bin.symebex.script;

public interface ScriptErrorAccess {

    ScriptError symebex$error();

    void symebex$clearError();
}
