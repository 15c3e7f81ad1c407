// Stand-in for Minecraft's TextureAtlasSprite: a named rectangle inside an atlas, with its UV bounds.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation name;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    // Stand-in constructor: the real one takes the sprite contents loaded from a resource pack.
    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name, int atlasWidth, int atlasHeight,
            int x, int y, int width, int height) {
        this.atlasLocation = atlasLocation;
        this.name = name;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.u0 = (float) x / atlasWidth;
        this.u1 = (float) (x + width) / atlasWidth;
        this.v0 = (float) y / atlasHeight;
        this.v1 = (float) (y + height) / atlasHeight;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getU(float u) {
        return u0 + (u1 - u0) * u;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    public float getV(float v) {
        return v0 + (v1 - v0) * v;
    }

    public ResourceLocation atlasLocation() {
        return atlasLocation;
    }

    public ResourceLocation getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{name='" + name + "', x=" + x + ", y=" + y + ", width=" + width + ", height="
                + height + "}";
    }
}
