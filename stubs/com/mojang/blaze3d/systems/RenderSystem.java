// Stand-in for Mojang's RenderSystem: GL calls are no-ops; shader, color, texture and matrix state is kept.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    private static final float[] shaderColor = new float[]{1F, 1F, 1F, 1F};
    private static final int[] shaderTextures = new int[12];
    private static final Matrix4fStack modelViewStack = new Matrix4fStack(16);
    private static Matrix4f modelViewMatrix = new Matrix4f();
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static Matrix4f savedProjectionMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.DISTANCE_TO_ORIGIN;
    private static VertexSorting savedVertexSorting = VertexSorting.DISTANCE_TO_ORIGIN;
    private static Matrix4f textureMatrix = new Matrix4f();
    private static ShaderInstance shader;

    public static boolean isOnRenderThread() {
        // Always true here; Minecraft's RenderSystem compares the current thread with the render
        // thread.
        return true;
    }

    /**
     * Never throws here; Minecraft's RenderSystem throws an IllegalStateException when called off
     * the render thread.
     */
    public static void assertOnRenderThread() {
    }

    public static void runAsFancy(Runnable action) {
        // Just runs the action; Minecraft's RenderSystem switches graphics to fancy around it when
        // fabulous transparency is on.
        action.run();
    }

    public static void enableScissor(int x, int y, int width, int height) {
        GlStateManager._enableScissorTest();
        GlStateManager._scissorBox(x, y, width, height);
    }

    public static void disableScissor() {
        GlStateManager._disableScissorTest();
    }

    public static void viewport(int x, int y, int width, int height) {
        GlStateManager._viewport(x, y, width, height);
    }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        GlStateManager._colorMask(red, green, blue, alpha);
    }

    public static void depthMask(boolean flag) {
        GlStateManager._depthMask(flag);
    }

    public static void depthFunc(int func) {
        GlStateManager._depthFunc(func);
    }

    public static void enableDepthTest() {
        GlStateManager._enableDepthTest();
    }

    public static void disableDepthTest() {
        GlStateManager._disableDepthTest();
    }

    public static void enableBlend() {
        GlStateManager._enableBlend();
    }

    public static void disableBlend() {
        GlStateManager._disableBlend();
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
        GlStateManager._blendFunc(source.value, dest.value);
    }

    public static void blendFunc(int source, int dest) {
        GlStateManager._blendFunc(source, dest);
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor sourceRgb, GlStateManager.DestFactor destRgb,
            GlStateManager.SourceFactor sourceAlpha, GlStateManager.DestFactor destAlpha) {
        GlStateManager._blendFuncSeparate(sourceRgb.value, destRgb.value, sourceAlpha.value, destAlpha.value);
    }

    public static void blendFuncSeparate(int sourceRgb, int destRgb, int sourceAlpha, int destAlpha) {
        GlStateManager._blendFuncSeparate(sourceRgb, destRgb, sourceAlpha, destAlpha);
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
    }

    public static void blendEquation(int mode) {
        GlStateManager._blendEquation(mode);
    }

    public static void enableCull() {
        GlStateManager._enableCull();
    }

    public static void disableCull() {
        GlStateManager._disableCull();
    }

    public static void clearColor(float red, float green, float blue, float alpha) {
        GlStateManager._clearColor(red, green, blue, alpha);
    }

    public static void clearDepth(double depth) {
        GlStateManager._clearDepth(depth);
    }

    public static void clear(int mask, boolean checkError) {
        GlStateManager._clear(mask, checkError);
    }

    /**
     * The width is dropped; Minecraft's RenderSystem keeps it as the shader line width.
     */
    public static void lineWidth(float width) {
    }

    public static void activeTexture(int texture) {
        GlStateManager._activeTexture(texture);
    }

    public static void bindTexture(int texture) {
        GlStateManager._bindTexture(texture);
    }

    public static void setShaderTexture(int unit, int texture) {
        if (unit >= 0 && unit < shaderTextures.length) {
            shaderTextures[unit] = texture;
        }
    }

    public static void setShaderTexture(int unit, ResourceLocation location) {
        setShaderTexture(unit, Minecraft.getInstance().getTextureManager().getTexture(location).getId());
    }

    public static int getShaderTexture(int unit) {
        return unit >= 0 && unit < shaderTextures.length ? shaderTextures[unit] : 0;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static float[] getShaderColor() {
        return shaderColor;
    }

    public static void setTextureMatrix(Matrix4f matrix) {
        textureMatrix = new Matrix4f(matrix);
    }

    public static void resetTextureMatrix() {
        textureMatrix.identity();
    }

    public static Matrix4f getTextureMatrix() {
        return textureMatrix;
    }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static VertexSorting getVertexSorting() {
        return vertexSorting;
    }

    public static void backupProjectionMatrix() {
        savedProjectionMatrix = projectionMatrix;
        savedVertexSorting = vertexSorting;
    }

    public static void restoreProjectionMatrix() {
        projectionMatrix = savedProjectionMatrix;
        vertexSorting = savedVertexSorting;
    }

    public static Matrix4fStack getModelViewStack() {
        return modelViewStack;
    }

    public static Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    public static void applyModelViewMatrix() {
        modelViewMatrix = new Matrix4f(modelViewStack);
    }
}
