// Stand-in for Mojang's BufferUploader: drawing is a no-op that releases the mesh.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    // Vertices of every mesh drawn so far, for tests to compare before and after a draw.
    public static long drawnVertices;

    public static void reset() {
    }

    public static void invalidate() {
    }

    public static void drawWithShader(MeshData mesh) {
        drawnVertices += mesh.vertexCount();
        mesh.close();
    }

    public static void draw(MeshData mesh) {
        mesh.close();
    }
}
