/*
 * Forwards every vertex attribute to the wrapped consumer unchanged except colour, whose alpha is
 * halved. Each method returns the wrapper rather than the delegate's return value, so a chained
 * call like addVertex(...).setColor(...) stays on this class and still gets its alpha halved.
 */
package top.symebex.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Passes vertices on to another consumer with their alpha halved, so parts of a half-visible NPC
 * (display visibility 2) match its half-transparent layers.
 */
public final class NpcAlphaVertexConsumer implements VertexConsumer {
    private final VertexConsumer delegate;

    public NpcAlphaVertexConsumer(VertexConsumer delegate) {
        this.delegate = delegate;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        delegate.addVertex(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        // Integer division rounds down: alpha 255 becomes 127, 128 becomes 64, and 1 becomes 0,
        // which makes a nearly transparent vertex fully transparent.
        delegate.setColor(red, green, blue, alpha / 2);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        delegate.setUv(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        delegate.setUv1(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        delegate.setUv2(u, v);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        delegate.setNormal(x, y, z);
        return this;
    }
}
