/*
 * Owns the off-screen targets that a scripted post effect draws through. scene holds a private
 * depth snapshot and a color copy of each effect's input, target holds the working image, and each
 * token can own an array of three earlier frames. A frame copies the world framebuffer in with
 * captureDepth and/or captureScene. Each effect is then bracketed by beginEffect with finishEffect
 * or rollbackEffect, and present copies target out. Every copy is a nearest-filter framebuffer
 * blit, and depthReady keeps depth from being copied more than needed within a frame.
 */
package top.symebex.shader.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.lwjgl.opengl.GL33C;

final class PostPipeline implements AutoCloseable {
    private TextureTarget scene;
    private TextureTarget target;
    private final Map<UUID, TextureTarget[]> histories = new HashMap<>();
    /**
     * Set once depth has been copied into scene; cleared by beginFrame, a resize and close, so
     * captureScene copies depth only when it has not yet happened.
     */
    private boolean depthReady;
    /**
     * Internal format that scene's depth texture was last reallocated to; 0 after creation or
     * resize forces copyDepth to reallocate on its next run.
     */
    private int depthFormat;
    /**
     * Scratch array sized to GL_MAX_DRAW_BUFFERS on the first present and reused to save and
     * restore the destination's draw buffers.
     */
    private int[] drawBuffers;

    boolean isAllocated() {
        return target != null;
    }

    boolean isScriptTarget(RenderTarget destination) {
        return destination == target;
    }

    void beginFrame() {
        depthReady = false;
    }

    /**
     * Creates scene and target on first use and resizes both when the requested size changes.
     * Either way depthFormat returns to 0, so the next depth copy reallocates scene's depth
     * texture to match the source format.
     */
    RenderTarget target(int width, int height) {
        if (target == null) {
            scene = new TextureTarget(width, height, true, false);
            target = new TextureTarget(width, height, true, false);
            depthFormat = 0;
        } else if (target.width != width || target.height != height) {
            scene.resize(width, height, false);
            target.resize(width, height, false);
            depthFormat = 0;
            depthReady = false;
        }
        return target;
    }

    void captureDepth(RenderTarget source) {
        // Allocation runs inside a PostRenderState, so the bindings and settings it records are
        // put back afterwards; the copy itself only needs the lighter PostCopyState.
        if (target == null || target.width != source.width || target.height != source.height) {
            try (PostRenderState state = new PostRenderState(source)) {
                target(source.width, source.height);
            }
        }
        try (PostCopyState state = new PostCopyState(source)) {
            copyDepth(source);
        }
    }

    private void copyDepth(RenderTarget source) {
        GlStateManager._glBindFramebuffer(GL33C.GL_READ_FRAMEBUFFER, source.frameBufferId);
        if (GL33C.glCheckFramebufferStatus(GL33C.GL_READ_FRAMEBUFFER) != GL33C.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("Incomplete world depth source framebuffer: " + source.frameBufferId);
        }
        // The depth attachment must be a texture because its internal format is read with
        // glGetTexLevelParameteri to size a matching snapshot; a renderbuffer attachment throws
        // here.
        int type = GL33C.glGetFramebufferAttachmentParameteri(
                GL33C.GL_READ_FRAMEBUFFER,
                GL33C.GL_DEPTH_ATTACHMENT,
                GL33C.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE);
        if (type != GL33C.GL_TEXTURE) {
            throw new IllegalStateException("World depth attachment is not a texture: " + type);
        }

        int texture = GL33C.glGetFramebufferAttachmentParameteri(
                GL33C.GL_READ_FRAMEBUFFER,
                GL33C.GL_DEPTH_ATTACHMENT,
                GL33C.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME);
        RenderSystem.activeTexture(GL33C.GL_TEXTURE0);
        RenderSystem.bindTexture(texture);
        int format = GL33C.glGetTexLevelParameteri(GL33C.GL_TEXTURE_2D, 0, GL33C.GL_TEXTURE_INTERNAL_FORMAT);
        // A depth blit needs matching formats, so scene's depth texture is reallocated with the
        // source format when it differs. For example, GL_DEPTH24_STENCIL8 is allocated as
        // GL_DEPTH_STENCIL with GL_UNSIGNED_INT_24_8, while a plain depth format falls through to
        // GL_DEPTH_COMPONENT with GL_FLOAT.
        if (format != depthFormat) {
            RenderSystem.bindTexture(scene.getDepthTextureId());
            boolean packed = format == GL33C.GL_DEPTH24_STENCIL8 || format == GL33C.GL_DEPTH32F_STENCIL8;
            int dataType = format == GL33C.GL_DEPTH32F_STENCIL8
                    ? GL33C.GL_FLOAT_32_UNSIGNED_INT_24_8_REV
                    : packed ? GL33C.GL_UNSIGNED_INT_24_8 : GL33C.GL_FLOAT;
            GlStateManager._texImage2D(GL33C.GL_TEXTURE_2D, 0, format, scene.width, scene.height, 0,
                    packed ? GL33C.GL_DEPTH_STENCIL : GL33C.GL_DEPTH_COMPONENT, dataType, (IntBuffer) null);
            // Completeness is checked before depthFormat records the new format, so after a
            // failure the next call retries the reallocation.
            GlStateManager._glBindFramebuffer(GL33C.GL_DRAW_FRAMEBUFFER, scene.frameBufferId);
            if (GL33C.glCheckFramebufferStatus(GL33C.GL_DRAW_FRAMEBUFFER) != GL33C.GL_FRAMEBUFFER_COMPLETE) {
                throw new IllegalStateException("Incomplete private depth snapshot framebuffer");
            }
            depthFormat = format;
        }

        blit(source, scene, GL33C.GL_DEPTH_BUFFER_BIT);
        depthReady = true;
    }

    /**
     * Makes target match the source size, snapshots depth if that has not happened this frame,
     * then copies the source's color attachment 0 into target.
     */
    void captureScene(RenderTarget source) {
        target(source.width, source.height);
        if (!depthReady) {
            captureDepth(source);
        }

        GlStateManager._glBindFramebuffer(GL33C.GL_READ_FRAMEBUFFER, source.frameBufferId);
        if (GL33C.glCheckFramebufferStatus(GL33C.GL_READ_FRAMEBUFFER) != GL33C.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("Incomplete scene source framebuffer: " + source.frameBufferId);
        }

        // The source's read buffer is saved and pointed at color attachment 0 for the blit. The
        // finally block rebinds the source first because glReadBuffer applies to whichever read
        // framebuffer is currently bound.
        int readBuffer = GL33C.glGetInteger(GL33C.GL_READ_BUFFER);
        GL33C.glReadBuffer(GL33C.GL_COLOR_ATTACHMENT0);
        try {
            blit(source, target, GL33C.GL_COLOR_BUFFER_BIT);
        } finally {
            GlStateManager._glBindFramebuffer(GL33C.GL_READ_FRAMEBUFFER, source.frameBufferId);
            GL33C.glReadBuffer(readBuffer);
        }
    }

    void beginEffect(UUID token, boolean history) {
        // Saves target's current color into scene, so rollbackEffect can restore it and new
        // history frames can start from it.
        blit(target, scene, GL33C.GL_COLOR_BUFFER_BIT);
        if (history) {
            TextureTarget[] frames = histories.get(token);
            // A token's frames are thrown away and recreated when their size no longer matches
            // target. New frames all begin as copies of the saved input, so the first history
            // reads equal the current image.
            if (frames != null && (frames[0].width != target.width || frames[0].height != target.height)) {
                for (TextureTarget frame : frames) {
                    frame.destroyBuffers();
                }
                histories.remove(token);
                frames = null;
            }
            if (frames == null) {
                frames = new TextureTarget[3];
                histories.put(token, frames);
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = new TextureTarget(target.width, target.height, false, false);
                    blit(scene, frames[i], GL33C.GL_COLOR_BUFFER_BIT);
                }
            }
        }
    }

    /**
     * Rotates the ring so the former oldest texture becomes index 0 and receives the effect
     * output. For example, frames A,B,C become C,A,B with C overwritten, leaving index 0 newest
     * and index 2 oldest.
     */
    void finishEffect(UUID token, boolean advanceHistory) {
        TextureTarget[] frames = histories.get(token);
        if (frames != null && advanceHistory) {
            TextureTarget oldest = frames[2];
            frames[2] = frames[1];
            frames[1] = frames[0];
            frames[0] = oldest;
            blit(target, oldest, GL33C.GL_COLOR_BUFFER_BIT);
        }
    }

    void rollbackEffect() {
        blit(scene, target, GL33C.GL_COLOR_BUFFER_BIT);
    }

    int sceneColor() {
        return scene.getColorTextureId();
    }

    int sceneDepth() {
        return scene.getDepthTextureId();
    }

    /**
     * A token with no frames throws a NullPointerException, so beginEffect with history on must
     * have run for that token first.
     */
    int history(UUID token, int index) {
        return histories.get(token)[index].getColorTextureId();
    }

    /**
     * A request for target's own depth texture is redirected to scene's depth snapshot; every
     * other id is returned unchanged.
     */
    int readTexture(int texture) {
        return texture == target.getDepthTextureId() ? sceneDepth() : texture;
    }

    void present(RenderTarget destination) {
        GlStateManager._glBindFramebuffer(GL33C.GL_DRAW_FRAMEBUFFER, destination.frameBufferId);
        if (GL33C.glCheckFramebufferStatus(GL33C.GL_DRAW_FRAMEBUFFER) != GL33C.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("Incomplete scene destination framebuffer: " + destination.frameBufferId);
        }
        // Every draw-buffer setting of the destination is saved, and only color attachment 0 is
        // drawn to during the blit. The finally block restores the saved settings even if the blit
        // throws.
        if (drawBuffers == null) {
            drawBuffers = new int[GL33C.glGetInteger(GL33C.GL_MAX_DRAW_BUFFERS)];
        }
        for (int i = 0; i < drawBuffers.length; i++) {
            drawBuffers[i] = GL33C.glGetInteger(GL33C.GL_DRAW_BUFFER0 + i);
        }
        GL33C.glDrawBuffer(GL33C.GL_COLOR_ATTACHMENT0);
        try {
            blit(target, destination, GL33C.GL_COLOR_BUFFER_BIT);
        } finally {
            GL33C.glDrawBuffers(drawBuffers);
        }
    }

    /**
     * Frees and removes the frames of every token not in the set; close passes an empty set to
     * free all of them. The null check covers an array stored in the map before one of its
     * TextureTarget constructors failed.
     */
    void retainHistories(Set<UUID> tokens) {
        histories.entrySet().removeIf(entry -> {
            if (tokens.contains(entry.getKey())) {
                return false;
            }
            for (TextureTarget frame : entry.getValue()) {
                if (frame != null) {
                    frame.destroyBuffers();
                }
            }
            return true;
        });
    }

    /**
     * Copies the whole source rectangle onto the whole destination, stretching if the sizes
     * differ. Nearest filtering is the only filter GL allows when depth is in the mask. Both
     * framebuffers stay bound afterwards, so callers restore bindings themselves.
     */
    private static void blit(RenderTarget source, RenderTarget destination, int mask) {
        GlStateManager._glBindFramebuffer(GL33C.GL_READ_FRAMEBUFFER, source.frameBufferId);
        GlStateManager._glBindFramebuffer(GL33C.GL_DRAW_FRAMEBUFFER, destination.frameBufferId);
        GlStateManager._glBlitFrameBuffer(
                0,
                0,
                source.width,
                source.height,
                0,
                0,
                destination.width,
                destination.height,
                mask,
                GL33C.GL_NEAREST);
    }

    @Override
    public void close() {
        // Histories are freed first, then the two shared targets, and the flags are reset so a
        // later target() call starts with fresh allocation.
        retainHistories(Set.of());
        if (target != null) {
            target.destroyBuffers();
            target = null;
        }
        if (scene != null) {
            scene.destroyBuffers();
            scene = null;
        }
        depthReady = false;
        depthFormat = 0;
    }
}
