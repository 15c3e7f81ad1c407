// Stand-in for Mojang's Window: framebuffer size and GUI scale arithmetic; no GLFW window.
package com.mojang.blaze3d.platform;

public final class Window implements AutoCloseable {
    private int width;
    private int height;
    private int framebufferWidth;
    private int framebufferHeight;
    private int guiScaledWidth;
    private int guiScaledHeight;
    private double guiScale;
    private int x;
    private int y;

    /**
     * The size comes from the arguments and no GLFW window is created; screen and framebuffer
     * sizes start equal.
     */
    public Window(int width, int height) {
        this.width = width;
        this.height = height;
        this.framebufferWidth = width;
        this.framebufferHeight = height;
        setGuiScale(calculateScale(0, false));
    }

    public int calculateScale(int guiScale, boolean forceUnicode) {
        int scale = 1;
        while (scale != guiScale && scale < framebufferWidth && scale < framebufferHeight
                && framebufferWidth / (scale + 1) >= 320 && framebufferHeight / (scale + 1) >= 240) {
            scale++;
        }
        if (forceUnicode && scale % 2 != 0) {
            scale++;
        }
        return scale;
    }

    public void setGuiScale(double scale) {
        this.guiScale = scale;
        int w = (int) (framebufferWidth / scale);
        this.guiScaledWidth = framebufferWidth / scale > w ? w + 1 : w;
        int h = (int) (framebufferHeight / scale);
        this.guiScaledHeight = framebufferHeight / scale > h ? h + 1 : h;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public int getWidth() {
        return framebufferWidth;
    }

    public int getHeight() {
        return framebufferHeight;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.framebufferWidth = width;
    }

    public void setHeight(int height) {
        this.framebufferHeight = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Returns 0 here instead of a GLFW window handle.
     */
    public long getWindow() {
        return 0L;
    }

    public boolean isFullscreen() {
        return false;
    }

    /**
     * Setting the title does nothing here.
     */
    public void setTitle(String title) {
    }

    @Override
    public void close() {
    }
}
