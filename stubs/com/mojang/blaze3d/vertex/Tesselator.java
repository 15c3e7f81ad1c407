// Stand-in for Mojang's Tesselator: the shared immediate-mode builder factory.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static Tesselator instance;
    private final ByteBufferBuilder buffer;

    public Tesselator(int capacity) {
        this.buffer = new ByteBufferBuilder(capacity);
    }

    public Tesselator() {
        this(786432);
    }

    public static void init() {
        if (instance == null) {
            instance = new Tesselator();
        }
    }

    public static Tesselator getInstance() {
        // Creates the instance on demand; Minecraft's getInstance throws if init has not run.
        init();
        return instance;
    }

    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        return new BufferBuilder(buffer, mode, format);
    }

    public void clear() {
        buffer.clear();
    }
}
