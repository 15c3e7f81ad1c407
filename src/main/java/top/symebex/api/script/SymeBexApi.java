/*
 * Reports a fixed API level, a build identifier and an immutable set of capability strings that
 * callers can test before relying on a feature.
 */
package top.symebex.api.script;

import java.util.Set;

public final class SymeBexApi {

    /**
     * Set.of builds an immutable set, so capabilities() can hand it out directly.
     */
    private static final Set<String> CAPABILITIES = Set.of(
            "script.completion.v1",
            "script.self-check.v1",
            "script.editor-providers.v1",
            "script.page-context.v1",
            "script.editor-client-actions.v1",
            "script.lifecycle.v1",
            "script.metadata.v1"
    );

    private SymeBexApi() {
    }

    public static int apiLevel() {
        return 1;
    }

    public static String buildId() {
        String implementationVersion = SymeBexApi.class.getPackage().getImplementationVersion();
        // Prefers the package's manifest Implementation-Version. When that is null or blank, it
        // falls back to a fixed string ending in the API level, which currently ends in "api1".
        if (implementationVersion != null && !implementationVersion.isBlank()) {
            return implementationVersion;
        }
        return "symebex-4.2.0-1.20.1Forge-dev-api" + apiLevel();
    }

    public static Set<String> capabilities() {
        return CAPABILITIES;
    }
}
