package bin.cnpcplus.perf.client;

/**
 * Sets a model part wrapper's position and rotation on the wrapped part directly.
 */
public interface ModelPartWrapperRaw {
    void symebex$setPosRaw(float x, float y, float z);

    void symebex$setRotRaw(float x, float y, float z);
}
