// Stand-in for Mojang's RenderTarget: sizes and texture ids are tracked; binding and clearing do nothing.
package com.mojang.blaze3d.pipeline;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class RenderTarget {
    // Ids handed out in place of GL names, so each target has its own distinct textures.
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final float[] clearChannels = new float[]{1F, 1F, 1F, 0F};
    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;
    public final boolean useDepth;
    public int frameBufferId = -1;
    protected int colorTextureId = -1;
    protected int depthBufferId = -1;
    public int filterMode;

    public RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void resize(int width, int height, boolean clearError) {
        destroyBuffers();
        createBuffers(width, height, clearError);
    }

    public void destroyBuffers() {
        unbindRead();
        unbindWrite();
        frameBufferId = -1;
        colorTextureId = -1;
        depthBufferId = -1;
    }

    /**
     * Does nothing here, while Minecraft's copies the other target's depth buffer into this one.
     */
    public void copyDepthFrom(RenderTarget other) {
    }

    public void createBuffers(int width, int height, boolean clearError) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.width = width;
        this.height = height;
        this.frameBufferId = NEXT_ID.getAndIncrement();
        this.colorTextureId = NEXT_ID.getAndIncrement();
        if (useDepth) {
            this.depthBufferId = NEXT_ID.getAndIncrement();
        }
        setFilterMode(9728);
        clear(clearError);
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    /**
     * No completeness check is made here; Minecraft's throws for an incomplete framebuffer.
     */
    public void checkStatus() {
    }

    public void bindRead() {
    }

    public void unbindRead() {
    }

    public void bindWrite(boolean setViewport) {
    }

    public void unbindWrite() {
    }

    public void setClearColor(float red, float green, float blue, float alpha) {
        clearChannels[0] = red;
        clearChannels[1] = green;
        clearChannels[2] = blue;
        clearChannels[3] = alpha;
    }

    /**
     * Nothing is drawn here; Minecraft's draws the colour texture to the screen.
     */
    public void blitToScreen(int width, int height) {
    }

    public void blitToScreen(int width, int height, boolean disableBlend) {
    }

    public void clear(boolean clearError) {
        com.mojang.blaze3d.platform.GlStateManager._clear(useDepth ? 16640 : 16384, clearError);
    }

    public int getColorTextureId() {
        return colorTextureId;
    }

    public int getDepthTextureId() {
        return depthBufferId;
    }
}
