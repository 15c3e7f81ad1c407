// Stand-in for Mojang's NativeImage: a heap pixel array (ABGR ints, as the real one packs them); PNG read via ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final Format format;
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this(Format.RGBA, width, height, useCalloc);
    }

    /**
     * useCalloc is ignored and each pixel is one int whatever the format, unlike Minecraft, which
     * allocates native memory sized by the format.
     */
    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        }
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream stream) throws IOException {
        return read(Format.RGBA, stream);
    }

    /**
     * A null format becomes RGBA here; Minecraft picks it from the file's channels.
     */
    public static NativeImage read(Format format, InputStream stream) throws IOException {
        BufferedImage source = ImageIO.read(stream);
        if (source == null) {
            throw new IOException("Could not load image: not a readable PNG");
        }
        NativeImage image = new NativeImage(format == null ? Format.RGBA : format, source.getWidth(),
                source.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                int argb = source.getRGB(x, y);
                // ARGB to the ABGR packing: swap red and blue.
                image.pixels[y * image.width + x] = argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF;
            }
        }
        return image;
    }

    private void checkAllocated() {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
    }

    private int index(int x, int y) {
        if (x < 0 || x >= width || y < 0 || y >= height) {
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y,
                    width, height));
        }
        return y * width + x;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Format format() {
        return format;
    }

    /**
     * Any format is read here; Minecraft's throws unless the format is RGBA.
     */
    public int getPixelRGBA(int x, int y) {
        checkAllocated();
        return pixels[index(x, y)];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        checkAllocated();
        pixels[index(x, y)] = abgr;
    }

    public void fillRect(int x, int y, int width, int height, int abgr) {
        for (int j = y; j < y + height; j++) {
            for (int i = x; i < x + width; i++) {
                setPixelRGBA(i, j, abgr);
            }
        }
    }

    public int[] getPixelsRGBA() {
        checkAllocated();
        return pixels.clone();
    }

    /**
     * Nothing is uploaded; only the allocation check is kept.
     */
    public void upload(int level, int xOffset, int yOffset, boolean mipmap) {
        checkAllocated();
    }

    @Override
    public void close() {
        pixels = null;
    }

    public enum Format {
        RGBA(4), RGB(3), LUMINANCE_ALPHA(2), LUMINANCE(1);

        private final int components;

        Format(int components) {
            this.components = components;
        }

        public int components() {
            return components;
        }
    }
}
