// Stand-in for Mojang's MeshData: a built batch of vertices ready for upload (vertex count only).
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int vertexCount;
    private boolean closed;

    public MeshData(VertexFormat format, VertexFormat.Mode mode, int vertexCount) {
        this.format = format;
        this.mode = mode;
        this.vertexCount = vertexCount;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public int vertexCount() {
        return vertexCount;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // Only flags the mesh; Minecraft's MeshData frees its vertex and index buffers here.
        closed = true;
    }
}
