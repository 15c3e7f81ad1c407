/*
 * Saves the draw and read framebuffer bindings, the scissor test flag, the active texture unit and
 * the 2D texture bound on unit 0, then turns scissor off. Its close puts all of them back, so a
 * try-with-resources block can run a framebuffer copy. Each setting goes through both the
 * RenderSystem/GlStateManager wrapper and raw GL, so the wrapper's cache and the real state agree.
 */
package top.symebex.shader.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL33C;

final class PostCopyState implements AutoCloseable {
    private final RenderTarget main;
    private final int draw;
    private final int read;
    private final boolean scissor;
    private final int active;
    private final int texture;

    PostCopyState(RenderTarget main) {
        draw = GL33C.glGetInteger(GL33C.GL_DRAW_FRAMEBUFFER_BINDING);
        read = GL33C.glGetInteger(GL33C.GL_READ_FRAMEBUFFER_BINDING);
        scissor = GL33C.glIsEnabled(GL33C.GL_SCISSOR_TEST);
        active = GL33C.glGetInteger(GL33C.GL_ACTIVE_TEXTURE);
        this.main = main;

        // Unit 0 is made active before the query because GL_TEXTURE_BINDING_2D reports the binding
        // of the active unit.
        PostRenderState.activeTexture(GL33C.GL_TEXTURE0);
        texture = GL33C.glGetInteger(GL33C.GL_TEXTURE_BINDING_2D);
        RenderSystem.bindTexture(texture);
        RenderSystem.disableScissor();
        GL33C.glDisable(GL33C.GL_SCISSOR_TEST);
    }

    @Override
    public void close() {
        PostRenderState.activeTexture(GL33C.GL_TEXTURE0);
        RenderSystem.bindTexture(texture);
        GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, texture);
        PostRenderState.activeTexture(active);
        if (scissor) {
            GlStateManager._enableScissorTest();
            GL33C.glEnable(GL33C.GL_SCISSOR_TEST);
        } else {
            RenderSystem.disableScissor();
            GL33C.glDisable(GL33C.GL_SCISSOR_TEST);
        }
        // If the saved draw framebuffer is the main target, its own bindWrite runs first; the raw
        // binds below then set the exact saved ids.
        if (draw == main.frameBufferId) {
            main.bindWrite(false);
        }
        GlStateManager._glBindFramebuffer(GL33C.GL_DRAW_FRAMEBUFFER, draw);
        GlStateManager._glBindFramebuffer(GL33C.GL_READ_FRAMEBUFFER, read);
    }
}
