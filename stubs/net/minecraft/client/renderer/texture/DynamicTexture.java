// Stand-in for Minecraft's DynamicTexture: a texture backed by an in-memory NativeImage.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.server.packs.resources.ResourceManager;

public class DynamicTexture extends AbstractTexture implements Dumpable {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        upload();
    }

    public DynamicTexture(int width, int height, boolean useCalloc) {
        this.pixels = new NativeImage(width, height, useCalloc);
    }

    @Override
    public void load(ResourceManager resourceManager) {
    }

    /**
     * Only assigns an id here; Minecraft sends the pixels to the GPU texture.
     */
    public void upload() {
        if (pixels == null) {
            throw new IllegalStateException("Tried to upload a texture without pixels");
        }
        getId();
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void setPixels(NativeImage pixels) {
        if (this.pixels != null) {
            this.pixels.close();
        }
        this.pixels = pixels;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            releaseId();
            pixels = null;
        }
    }

    @Override
    public void dumpContents(net.minecraft.resources.ResourceLocation name, java.nio.file.Path path) {
    }
}
