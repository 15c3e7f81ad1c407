// Stand-in for Minecraft's AbstractTexture: a texture with a lazily assigned id; no GL object behind it.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture implements AutoCloseable {
    // Ids handed out in place of GL texture names.
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);
    protected int id = -1;
    protected boolean blur;
    protected boolean mipmap;

    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    public int getId() {
        if (id == -1) {
            id = NEXT_ID.getAndIncrement();
        }
        return id;
    }

    public void releaseId() {
        id = -1;
    }

    public abstract void load(ResourceManager resourceManager) throws IOException;

    public void bind() {
    }

    @Override
    public void close() {
    }
}
