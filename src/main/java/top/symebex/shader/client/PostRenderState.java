/*
 * Records a wide set of OpenGL and RenderSystem state when constructed, then switches to a neutral
 * setup for full-screen passes: no scissor, blend, depth test, culling or stencil, a full color
 * mask, depth clamp on and a reset texture matrix. Callers hold it in try-with-resources.
 * beforePass records the texture and sampler bindings of every unit a pass uses and remembers the
 * effect, beforeDraw reapplies the draw settings before a draw, and close restores everything.
 * Most settings are written through both Minecraft's cached wrappers and raw GL, so the wrapper
 * caches and the real GL state agree.
 */
package top.symebex.shader.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.BlendMode;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.EffectInstance;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL33C;

import top.symebex.mixin.ShaderBlendModeAccess;

public final class PostRenderState implements AutoCloseable {
    private final RenderTarget main;
    private final int draw;
    private final int read;
    private final int program;
    private final int activeTexture;
    private final int vao;
    private final int arrayBuffer;
    private final int elementBuffer;
    private final int[] viewport = new int[4];
    private final int[] scissorBox = new int[4];
    private final int[] colorMask = new int[4];
    private final float[] clearColor = new float[4];
    private final double clearDepth;
    private final boolean scissor;
    private final boolean blend;
    private final boolean depthTest;
    private final boolean depthClamp;
    private final boolean cull;
    private final boolean stencil;
    private final boolean depthMask;
    private final int depthFunc;
    private final int srcRgb;
    private final int dstRgb;
    private final int srcAlpha;
    private final int dstAlpha;
    private final int equationRgb;
    private final int equationAlpha;
    private final BlendMode blendMode;
    private final Matrix4f textureMatrix;
    /**
     * Maps a GL_TEXTUREi unit to the 2D texture bound there when it was first touched; insertion
     * order sets the order in which close rebinds them.
     */
    private final Map<Integer, Integer> textures = new LinkedHashMap<>();
    /**
     * Maps a 0-based unit index to the sampler object bound there before it was replaced with 0.
     * Its size is the number of units captured so far.
     */
    private final Map<Integer, Integer> samplers = new LinkedHashMap<>();
    /**
     * Texture ids from RenderSystem's first twelve shader texture slots, written back on close.
     */
    private final int[] shaderTextures = new int[12];
    /**
     * Last effect passed to beforePass; close clears it before restoring the saved bindings and
     * program.
     */
    private EffectInstance effect;

    public PostRenderState(RenderTarget main) {
        draw = GL33C.glGetInteger(GL33C.GL_DRAW_FRAMEBUFFER_BINDING);
        read = GL33C.glGetInteger(GL33C.GL_READ_FRAMEBUFFER_BINDING);
        program = GL33C.glGetInteger(GL33C.GL_CURRENT_PROGRAM);
        activeTexture = GL33C.glGetInteger(GL33C.GL_ACTIVE_TEXTURE);
        vao = GL33C.glGetInteger(GL33C.GL_VERTEX_ARRAY_BINDING);
        arrayBuffer = GL33C.glGetInteger(GL33C.GL_ARRAY_BUFFER_BINDING);
        elementBuffer = GL33C.glGetInteger(GL33C.GL_ELEMENT_ARRAY_BUFFER_BINDING);
        clearDepth = GL33C.glGetDouble(GL33C.GL_DEPTH_CLEAR_VALUE);
        scissor = GL33C.glIsEnabled(GL33C.GL_SCISSOR_TEST);
        blend = GL33C.glIsEnabled(GL33C.GL_BLEND);
        depthTest = GL33C.glIsEnabled(GL33C.GL_DEPTH_TEST);
        depthClamp = GL33C.glIsEnabled(GL33C.GL_DEPTH_CLAMP);
        cull = GL33C.glIsEnabled(GL33C.GL_CULL_FACE);
        stencil = GL33C.glIsEnabled(GL33C.GL_STENCIL_TEST);
        depthMask = GL33C.glGetBoolean(GL33C.GL_DEPTH_WRITEMASK);
        depthFunc = GL33C.glGetInteger(GL33C.GL_DEPTH_FUNC);
        srcRgb = GL33C.glGetInteger(GL33C.GL_BLEND_SRC_RGB);
        dstRgb = GL33C.glGetInteger(GL33C.GL_BLEND_DST_RGB);
        srcAlpha = GL33C.glGetInteger(GL33C.GL_BLEND_SRC_ALPHA);
        dstAlpha = GL33C.glGetInteger(GL33C.GL_BLEND_DST_ALPHA);
        equationRgb = GL33C.glGetInteger(GL33C.GL_BLEND_EQUATION_RGB);
        equationAlpha = GL33C.glGetInteger(GL33C.GL_BLEND_EQUATION_ALPHA);
        blendMode = ShaderBlendModeAccess.symebex$lastApplied();
        textureMatrix = new Matrix4f(RenderSystem.getTextureMatrix());
        this.main = main;
        GL33C.glGetIntegerv(GL33C.GL_VIEWPORT, viewport);
        GL33C.glGetIntegerv(GL33C.GL_SCISSOR_BOX, scissorBox);
        GL33C.glGetIntegerv(GL33C.GL_COLOR_WRITEMASK, colorMask);
        GL33C.glGetFloatv(GL33C.GL_COLOR_CLEAR_VALUE, clearColor);
        for (int i = 0; i < shaderTextures.length; i++) {
            shaderTextures[i] = RenderSystem.getShaderTexture(i);
        }

        // The binding of the originally active unit is saved first, then unit 0 through
        // captureTextures(1), which leaves unit 0 active for the passes.
        activeTexture(activeTexture);
        textures.put(activeTexture, GL33C.glGetInteger(GL33C.GL_TEXTURE_BINDING_2D));
        RenderSystem.bindTexture(textures.get(activeTexture));
        captureTextures(1);
        activeTexture(GL33C.GL_TEXTURE0);

        // Each switch goes through both the wrapper, which skips calls it thinks are redundant,
        // and raw GL, which makes the real state match.
        RenderSystem.disableScissor();
        GL33C.glDisable(GL33C.GL_SCISSOR_TEST);
        RenderSystem.colorMask(true, true, true, true);
        GL33C.glColorMask(true, true, true, true);
        RenderSystem.disableBlend();
        GL33C.glDisable(GL33C.GL_BLEND);
        RenderSystem.disableDepthTest();
        GL33C.glDisable(GL33C.GL_DEPTH_TEST);
        RenderSystem.disableCull();
        GL33C.glDisable(GL33C.GL_CULL_FACE);
        GL33C.glDisable(GL33C.GL_STENCIL_TEST);
        GL33C.glEnable(GL33C.GL_DEPTH_CLAMP);
        RenderSystem.resetTextureMatrix();
        // Clearing the last applied blend mode makes the next shader apply its blend settings
        // again instead of assuming they are still current.
        ShaderBlendModeAccess.symebex$lastApplied(null);
    }

    /**
     * Records units 0 to count-1 once each: a unit's 2D texture is saved unless already present,
     * and its sampler is saved before the unit gets sampler 0, so the textures' own parameters
     * apply. Every unit below count is recorded together, so count <= samplers.size() means
     * nothing is new. For example, captureTextures(4) after captureTextures(1) handles only units
     * 1 to 3.
     */
    void captureTextures(int count) {
        if (count <= samplers.size()) {
            return;
        }

        int active = GlStateManager._getActiveTexture();
        for (int i = 0; i < count; i++) {
            int unit = GL33C.GL_TEXTURE0 + i;
            if (!textures.containsKey(unit)) {
                activeTexture(unit);
                int texture = GL33C.glGetInteger(GL33C.GL_TEXTURE_BINDING_2D);
                textures.put(unit, texture);
                // Rebinding the value just read makes RenderSystem's cached binding for this unit
                // match GL.
                RenderSystem.bindTexture(texture);
            }
            if (!samplers.containsKey(i)) {
                activeTexture(unit);
                samplers.put(i, GL33C.glGetInteger(GL33C.GL_SAMPLER_BINDING));
                GL33C.glBindSampler(i, 0);
            }
        }
        activeTexture(active);
    }

    /**
     * Extends the capture to this pass's sampler count and turns depth testing off. BufferUploader
     * is invalidated so the next upload rebinds its buffers rather than trusting its cache.
     */
    void beforePass(EffectInstance effect, int samplerCount) {
        captureTextures(samplerCount);
        this.effect = effect;
        RenderSystem.disableDepthTest();
        GL33C.glDisable(GL33C.GL_DEPTH_TEST);
        BufferUploader.invalidate();
    }

    public void beforeDraw() {
        BufferUploader.invalidate();
        RenderSystem.disableDepthTest();
        GL33C.glDisable(GL33C.GL_DEPTH_TEST);
        RenderSystem.disableCull();
        GL33C.glDisable(GL33C.GL_CULL_FACE);
        GL33C.glDisable(GL33C.GL_STENCIL_TEST);
    }

    /**
     * The wrapper skips the GL call when its cached unit already matches. In that case the raw
     * call is made as well, in case the real unit differs from the cache; otherwise the wrapper
     * makes the call itself.
     */
    static void activeTexture(int unit) {
        boolean cached = GlStateManager._getActiveTexture() == unit;
        RenderSystem.activeTexture(unit);
        if (cached) {
            GL33C.glActiveTexture(unit);
        }
    }

    public void restoreScissor() {
        // The wrapper receives the saved scissor box along with the flag; raw GL then repeats only
        // the flag.
        if (scissor) {
            RenderSystem.enableScissor(scissorBox[0], scissorBox[1], scissorBox[2], scissorBox[3]);
        } else {
            RenderSystem.disableScissor();
        }
        if (scissor) {
            GL33C.glEnable(GL33C.GL_SCISSOR_TEST);
        } else {
            GL33C.glDisable(GL33C.GL_SCISSOR_TEST);
        }
    }

    public void restoreDestination() {
        // If the main target was the saved draw framebuffer, its bindWrite runs first. The exact
        // saved draw and read ids and the saved viewport are then applied.
        if (draw == main.frameBufferId) {
            main.bindWrite(false);
        }
        GlStateManager._glBindFramebuffer(GL33C.GL_DRAW_FRAMEBUFFER, draw);
        GlStateManager._glBindFramebuffer(GL33C.GL_READ_FRAMEBUFFER, read);
        RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
    }

    @Override
    public void close() {
        // The effect is cleared before anything is restored, so any state that clear changes is
        // overwritten by the saved values.
        if (effect != null) {
            effect.clear();
        }

        textures.forEach((unit, texture) -> {
            activeTexture(unit);
            RenderSystem.bindTexture(texture);
            GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, texture);
        });
        // Keys are unit indices, matching glBindSampler's first argument.
        samplers.forEach(GL33C::glBindSampler);

        for (int i = 0; i < shaderTextures.length; i++) {
            RenderSystem.setShaderTexture(i, shaderTextures[i]);
        }

        // The per-unit loop leaves its last unit active, so the original active unit is restored
        // only after it.
        activeTexture(activeTexture);
        GlStateManager._glUseProgram(program);
        RenderSystem.blendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
        GL33C.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
        GL33C.glBlendEquationSeparate(equationRgb, equationAlpha);
        if (blend) {
            RenderSystem.enableBlend();
        } else {
            RenderSystem.disableBlend();
        }
        if (blend) {
            GL33C.glEnable(GL33C.GL_BLEND);
        } else {
            GL33C.glDisable(GL33C.GL_BLEND);
        }
        // Puts the wrapper's record of the last blend mode back so it matches the blend state
        // restored just above.
        ShaderBlendModeAccess.symebex$lastApplied(blendMode);

        RenderSystem.depthFunc(depthFunc);
        GL33C.glDepthFunc(depthFunc);
        RenderSystem.depthMask(depthMask);
        GL33C.glDepthMask(depthMask);
        if (depthTest) {
            RenderSystem.enableDepthTest();
        } else {
            RenderSystem.disableDepthTest();
        }
        if (depthTest) {
            GL33C.glEnable(GL33C.GL_DEPTH_TEST);
        } else {
            GL33C.glDisable(GL33C.GL_DEPTH_TEST);
        }
        if (cull) {
            RenderSystem.enableCull();
        } else {
            RenderSystem.disableCull();
        }
        if (cull) {
            GL33C.glEnable(GL33C.GL_CULL_FACE);
        } else {
            GL33C.glDisable(GL33C.GL_CULL_FACE);
        }
        if (stencil) {
            GL33C.glEnable(GL33C.GL_STENCIL_TEST);
        } else {
            GL33C.glDisable(GL33C.GL_STENCIL_TEST);
        }
        if (depthClamp) {
            GL33C.glEnable(GL33C.GL_DEPTH_CLAMP);
        } else {
            GL33C.glDisable(GL33C.GL_DEPTH_CLAMP);
        }

        RenderSystem.colorMask(
                colorMask[0] != 0,
                colorMask[1] != 0,
                colorMask[2] != 0,
                colorMask[3] != 0);
        GL33C.glColorMask(
                colorMask[0] != 0,
                colorMask[1] != 0,
                colorMask[2] != 0,
                colorMask[3] != 0);
        restoreScissor();

        RenderSystem.clearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        GlStateManager._clearDepth(clearDepth);
        RenderSystem.setTextureMatrix(textureMatrix);
        BufferUploader.invalidate();
        // The vertex array is rebound before the buffers. The element array binding is part of
        // vertex array state, so it is restored only when a non-zero vertex array was bound.
        GlStateManager._glBindVertexArray(vao);
        GlStateManager._glBindBuffer(GL33C.GL_ARRAY_BUFFER, arrayBuffer);
        if (vao != 0) {
            GlStateManager._glBindBuffer(GL33C.GL_ELEMENT_ARRAY_BUFFER, elementBuffer);
        }
        restoreDestination();
    }
}
