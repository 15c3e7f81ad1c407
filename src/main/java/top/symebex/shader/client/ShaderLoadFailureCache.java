package top.symebex.shader.client;

import java.util.HashSet;

/**
 * Ids whose GPU resources failed to load. load() skips them until reload or reloadAll clears them.
 */
final class ShaderLoadFailureCache extends HashSet<String> {
}
