package top.symebex.perf.client;

/**
 * Sets the shadow radius of an entity renderer.
 */
public interface ShadowRadiusAccess {
    void symebex$setShadowRadius(float value);
}
