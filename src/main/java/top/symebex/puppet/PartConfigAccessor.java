/*
 * Reads and writes the X, Y and Z offset floats of a puppet part config.
 */
package top.symebex.puppet;

/**
 * 访问傀儡部件偏移字段
 */
public interface PartConfigAccessor {
    float symebex$getOffsetX();
    float symebex$getOffsetY();
    float symebex$getOffsetZ();
    void symebex$setOffsetX(float offsetX);
    void symebex$setOffsetY(float offsetY);
    void symebex$setOffsetZ(float offsetZ);
}
