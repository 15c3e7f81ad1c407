// Stand-in for Mojang's GlStateManager: no GL; it remembers the few states the project reads back.
package com.mojang.blaze3d.platform;

import java.nio.IntBuffer;

public class GlStateManager {
    private static int activeTexture = 33984;
    private static final int[] boundTextures = new int[12];
    private static boolean scissor;
    private static boolean blend;
    private static boolean depthTest;
    private static boolean cull;

    public static void _enableScissorTest() {
        scissor = true;
    }

    public static void _disableScissorTest() {
        scissor = false;
    }

    /**
     * Scissor box, viewport, colour and depth masks, depth function and blend settings are dropped
     * in this stub, whereas Minecraft's calls set that GL state.
     */
    public static void _scissorBox(int x, int y, int width, int height) {
    }

    public static void _viewport(int x, int y, int width, int height) {
    }

    public static void _colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
    }

    public static void _depthMask(boolean flag) {
    }

    public static void _depthFunc(int func) {
    }

    public static void _enableDepthTest() {
        depthTest = true;
    }

    public static void _disableDepthTest() {
        depthTest = false;
    }

    public static void _enableBlend() {
        blend = true;
    }

    public static void _disableBlend() {
        blend = false;
    }

    public static void _blendFunc(int source, int dest) {
    }

    public static void _blendFuncSeparate(int sourceRgb, int destRgb, int sourceAlpha, int destAlpha) {
    }

    public static void _blendEquation(int mode) {
    }

    public static void _enableCull() {
        cull = true;
    }

    public static void _disableCull() {
        cull = false;
    }

    public static void _clearColor(float red, float green, float blue, float alpha) {
    }

    public static void _clearDepth(double depth) {
    }

    /**
     * Clearing does nothing here; in Minecraft it clears the bound buffers.
     */
    public static void _clear(int mask, boolean checkError) {
    }

    public static void _activeTexture(int texture) {
        activeTexture = texture;
    }

    public static int _getActiveTexture() {
        return activeTexture;
    }

    public static void _bindTexture(int texture) {
        int unit = activeTexture - 33984;
        if (unit >= 0 && unit < boundTextures.length) {
            boundTextures[unit] = texture;
        }
    }

    public static int _getTextureId(int unit) {
        return unit >= 0 && unit < boundTextures.length ? boundTextures[unit] : 0;
    }

    public static void _texImage2D(int target, int level, int internalFormat, int width, int height, int border,
            int format, int type, IntBuffer pixels) {
    }

    /**
     * Framebuffer, buffer, vertex array and program binds are ignored here, unlike Minecraft,
     * which makes these GL calls.
     */
    public static void _glBindFramebuffer(int target, int framebuffer) {
    }

    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0,
            int dstX1, int dstY1, int mask, int filter) {
    }

    public static void _glBindBuffer(int target, int buffer) {
    }

    public static void _glBindVertexArray(int array) {
    }

    public static void _glUseProgram(int program) {
    }

    public static boolean isScissorEnabled() {
        return scissor;
    }

    public static boolean isBlendEnabled() {
        return blend;
    }

    public static boolean isDepthTestEnabled() {
        return depthTest;
    }

    public static boolean isCullEnabled() {
        return cull;
    }

    public enum SourceFactor {
        CONSTANT_ALPHA(32771), CONSTANT_COLOR(32769), DST_ALPHA(772), DST_COLOR(774), ONE(1),
        ONE_MINUS_CONSTANT_ALPHA(32772), ONE_MINUS_CONSTANT_COLOR(32770), ONE_MINUS_DST_ALPHA(773),
        ONE_MINUS_DST_COLOR(775), ONE_MINUS_SRC_ALPHA(771), ONE_MINUS_SRC_COLOR(769), SRC_ALPHA(770),
        SRC_ALPHA_SATURATE(776), SRC_COLOR(768), ZERO(0);

        public final int value;

        SourceFactor(int value) {
            this.value = value;
        }
    }

    public enum DestFactor {
        CONSTANT_ALPHA(32771), CONSTANT_COLOR(32769), DST_ALPHA(772), DST_COLOR(774), ONE(1),
        ONE_MINUS_CONSTANT_ALPHA(32772), ONE_MINUS_CONSTANT_COLOR(32770), ONE_MINUS_DST_ALPHA(773),
        ONE_MINUS_DST_COLOR(775), ONE_MINUS_SRC_ALPHA(771), ONE_MINUS_SRC_COLOR(769), SRC_ALPHA(770),
        SRC_COLOR(768), ZERO(0);

        public final int value;

        DestFactor(int value) {
            this.value = value;
        }
    }
}
