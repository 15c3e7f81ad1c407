// Stand-in for Mojang's BufferBuilder: counts the vertices it is given; the data itself goes nowhere.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder buffer;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;
    private boolean building = true;

    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) {
        this.buffer = buffer;
        this.mode = mode;
        this.format = format;
    }

    public MeshData build() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        return vertices == 0 ? null : new MeshData(format, mode, vertices);
    }

    public MeshData buildOrThrow() {
        MeshData data = build();
        if (data == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return data;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        // Only counts the vertex; Minecraft's BufferBuilder also throws when the previous vertex
        // lacks an element its format requires.
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }
}
