// Stand-in for Mojang's BufferUploader: drawing is a no-op that releases the mesh.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void reset() {
    }

    public static void invalidate() {
    }

    public static void drawWithShader(MeshData mesh) {
        mesh.close();
    }

    public static void draw(MeshData mesh) {
        mesh.close();
    }
}
