/*
 * Client-side registry of addon renderers for clone previews, keyed and tried in ResourceLocation
 * order. prepare reads the snapshot's SymeBexPreviewExtensions compound, gives each matching
 * factory a copy of its payload, and wraps the first renderer it gets in a Preview; with none, the
 * Preview falls back to the NPC's native entity display. Static registrations draw once into an
 * off-screen TextureTarget that is blitted each frame until the cache is reset, the size or GUI
 * scale changes, or drawing fails. Runtime and linkage errors from addon code are logged and
 * answered with the native display rather than propagated.
 */
package top.symebex.api.preview;

import bin.cnpcplus.perf.client.RenderResourceCaches;
import bin.cnpcplus.perf.client.WeakInvalidationRegistry;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.entity.EntityNPCInterface;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.slf4j.LoggerFactory;

import top.symebex.client.gui.SafeEntityPreview;
import top.symebex.mixin.EntityPreviewDispatcherAccess;
import top.symebex.shader.client.PostRenderState;

public final class ClientClonePreviewApi {
    private ClientClonePreviewApi() {}

    /**
     * Pairs a factory with whether its output goes through the off-screen texture cache.
     */
    private record Registration(Factory factory, boolean cached) {}

    /**
     * Sorted by id, which fixes the order prepare tries factories; concurrent, so registration and
     * iteration can overlap.
     */
    private static final ConcurrentSkipListMap<ResourceLocation, Registration> FACTORIES
            = new ConcurrentSkipListMap<>();

    /**
     * render returns true if it drew; false lets the caller fall back to the native display. close
     * is called when the Preview drops the renderer and does nothing by default.
     */
    @FunctionalInterface
    public interface Renderer extends AutoCloseable {
        boolean render(View view);

        @Override
        default void close() {
        }
    }

    /**
     * Receives the NPC and its own copy of the extension payload; returning null declines, and the
     * next id is tried.
     */
    @FunctionalInterface
    public interface Factory {
        Renderer prepare(EntityNPCInterface source, CompoundTag previewExtension);
    }

    /**
     * Target rectangle in GUI coordinates, plus a rotation passed through to the native display.
     */
    public record View(
            GuiGraphics graphics,
            int x,
            int y,
            int width,
            int height,
            int rotation
    ) {
        /**
         * Passes width/2 and height-8 as the anchor and a scale of min(height/72, width/55), so
         * the tighter axis sets the scale: a 110 by 72 view gives min(1.0, 2.0) = 1.0.
         */
        public boolean renderNative(EntityNPCInterface npc) {
            return SafeEntityPreview.nativeDisplay(
                    graphics,
                    npc,
                    width / 2,
                    height - 8,
                    Math.min(height / 72.0F, width / 55.0F),
                    rotation,
                    0,
                    0,
                    x,
                    y,
                    false,
                    false);
        }
    }

    /**
     * Registers a renderer that draws live every frame; ids must be unique across both register
     * methods.
     */
    public static void register(ResourceLocation id, Factory factory) {
        register(id, factory, false);
    }

    /**
     * Register a renderer whose output is cached in an off-screen texture
     * until the cache is reset.
     */
    public static void registerStatic(ResourceLocation id, Factory factory) {
        register(id, factory, true);
    }

    /**
     * putIfAbsent makes the duplicate check atomic: the first registration for an id wins, and
     * later ones throw without replacing it. A null id or factory throws NullPointerException.
     */
    private static void register(ResourceLocation id, Factory factory, boolean cached) {
        if (FACTORIES.putIfAbsent(
                Objects.requireNonNull(id),
                new Registration(Objects.requireNonNull(factory), cached)) != null) {
            throw new IllegalStateException("Duplicate clone preview renderer: " + id);
        }
    }

    /**
     * Uses the first factory, in id order, whose extension is present in the
     * snapshot and which returns a renderer.
     */
    public static Preview prepare(EntityNPCInterface npc, CompoundTag snapshot) {
        // getCompound returns an empty compound when the key is absent, so a snapshot without
        // extensions skips every factory.
        CompoundTag extensions = snapshot.getCompound("SymeBexPreviewExtensions");
        for (Map.Entry<ResourceLocation, Registration> registration : FACTORIES.entrySet()) {
            if (!extensions.contains(registration.getKey().toString())) {
                continue;
            }
            try {
                // The payload is copied once for the Preview to keep and again for the factory. A
                // factory that edits its tag therefore cannot alter the copy used to prepare again
                // after a cache reset.
                CompoundTag visual = extensions.getCompound(registration.getKey().toString()).copy();
                Renderer renderer = registration.getValue().factory.prepare(
                        npc, visual.copy());
                // A null renderer means the factory declines; the loop moves on to the next id
                // instead of stopping.
                if (renderer == null) {
                    continue;
                }
                return new Preview(npc, renderer, registration.getValue(), visual);
            } catch (RuntimeException | LinkageError error) {
                failure(error);
            }
        }
        // No factory produced a renderer: this Preview has no registration, is not registered for
        // cache resets, and draws natively.
        return new Preview(npc, null, null, null);
    }

    /**
     * Owns one addon renderer and, for static registrations, its off-screen texture; close
     * releases both. Only cached previews register with RenderResourceCaches, which lets them be
     * reset.
     */
    public static final class Preview implements AutoCloseable,
            WeakInvalidationRegistry.Resettable {
        private final EntityNPCInterface npc;
        private final Registration registration;
        private final CompoundTag visual;
        private Renderer renderer;
        /**
         * Off-screen target holding the last drawn frame; null before the first cached render and
         * after each discard.
         */
        private TextureTarget cache;
        /**
         * Width, height and GUI scale the texture was built for; a change in any of them forces a
         * rebuild.
         */
        private int width;
        private int height;
        private double scale;
        /**
         * True once the texture holds a finished frame; discardTexture clears it.
         */
        private boolean ready;
        /**
         * Whether the addon reported drawing into the texture; when false, nothing is blitted and
         * the native display is used.
         */
        private boolean handled;
        /**
         * Set by a cache reset, which closes the renderer, so the next render asks the factory for
         * a fresh one.
         */
        private boolean prepareAgain;
        private boolean closed;
        /**
         * Once set, render skips the texture path. The failure also released the renderer, so the
         * preview draws natively until a reset clears the flag.
         */
        private boolean cacheFailed;

        private Preview(EntityNPCInterface npc, Renderer renderer,
                        Registration registration, CompoundTag visual) {
            this.npc = npc;
            this.renderer = renderer;
            this.registration = registration;
            this.visual = visual;
            if (registration != null && registration.cached) {
                RenderResourceCaches.register(this);
            }
        }

        /**
         * Cached registrations rebuild the texture only when needed and blit it as a quad; other
         * registrations run the addon renderer live. When the addon draws nothing, the native
         * display is used and its result returned. A closed preview, or a view of zero or negative
         * size, returns false without drawing.
         */
        public boolean render(View view) {
            if (closed || view.width <= 0 || view.height <= 0) {
                return false;
            }
            if (registration != null && registration.cached && !cacheFailed) {
                Minecraft mc = Minecraft.getInstance();
                double guiScale = mc.getWindow().getGuiScale();
                // Flushes pending GUI draws into the current target before rendering switches to
                // the off-screen texture.
                view.graphics.flush();
                // The shader and a cloned colour are saved here and restored in the finally block,
                // since both the texture pass and the blit change them.
                ShaderInstance shader = RenderSystem.getShader();
                float[] color = RenderSystem.getShaderColor().clone();
                try (PostRenderState state = new PostRenderState(mc.getMainRenderTarget())) {
                    // After a cache reset, the renderer is rebuilt from the saved payload. If that
                    // throws or returns null, renderer stays null and renderModel reports nothing
                    // drawn.
                    if (prepareAgain) {
                        prepareAgain = false;
                        try {
                            renderer = registration.factory.prepare(
                                    npc, visual.copy());
                        } catch (RuntimeException | LinkageError error) {
                            failure(error);
                        }
                    }
                    // A new view size or GUI scale invalidates the texture; for example, going
                    // from scale 2 to 3 discards it and clears ready, so it is redrawn below.
                    if (width != view.width || height != view.height
                            || scale != guiScale) {
                        discardTexture();
                        width = view.width;
                        height = view.height;
                        scale = guiScale;
                    }
                    if (!ready) {
                        // Sized in physical pixels, ceil(width × scale) by ceil(height × scale): a
                        // 55 by 72 view at GUI scale 2.5 gives 138 by 180.
                        cache = new TextureTarget(
                                (int) Math.ceil(width * scale),
                                (int) Math.ceil(height * scale),
                                true,
                                Minecraft.ON_OSX);
                        // Cleared to fully transparent, so only what the addon draws shows through
                        // the blit.
                        cache.setClearColor(0, 0, 0, 0);
                        cache.clear(Minecraft.ON_OSX);
                        cache.bindWrite(true);
                        // The scissor covers the whole texture, so a scissor left by the
                        // surrounding GUI does not clip the off-screen pass.
                        RenderSystem.enableScissor(0, 0, cache.width, cache.height);
                        RenderSystem.backupProjectionMatrix();
                        Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
                        modelViewStack.pushMatrix();
                        try {
                            // Orthographic projection in GUI units over width by height. It uses
                            // the same near 1000, far 21000 and -11000 offset as the game's GUI
                            // pass, so the addon draws as it would on screen.
                            RenderSystem.setProjectionMatrix(
                                    new Matrix4f().setOrtho(
                                            0, width, height, 0,
                                            1000, 21000),
                                    VertexSorting.ORTHOGRAPHIC_Z);
                            modelViewStack.identity();
                            modelViewStack.translate(0, 0, -11000);
                            RenderSystem.applyModelViewMatrix();
                            RenderSystem.enableBlend();
                            RenderSystem.defaultBlendFunc();
                            // A fresh GuiGraphics over the shared buffer source with its own pose
                            // stack, so the addon draws into the texture at 0,0 with rotation 180.
                            GuiGraphics buffered = new GuiGraphics(
                                    mc, mc.renderBuffers().bufferSource());
                            // ready is set even when the addon drew nothing. A declining renderer
                            // is therefore not called again each frame; it waits until the texture
                            // is discarded.
                            handled = renderModel(new View(
                                    buffered, 0, 0, width, height, 180));
                            buffered.flush();
                            ready = true;
                        } finally {
                            modelViewStack.popMatrix();
                            RenderSystem.applyModelViewMatrix();
                            RenderSystem.restoreProjectionMatrix();
                        }
                    }
                    // Switches the destination and scissor back before the blit, since the texture
                    // pass left the off-screen target bound for writing.
                    state.restoreDestination();
                    state.restoreScissor();
                    state.beforeDraw();
                    if (handled) {
                        RenderSystem.disableDepthTest();
                        RenderSystem.enableBlend();
                        // Adds source colour unscaled and keeps the destination by one minus
                        // source alpha. This suits colour already weighted by alpha, which is what
                        // blended drawing onto a transparent clear produces.
                        RenderSystem.blendFuncSeparate(
                                GlStateManager.SourceFactor.ONE,
                                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                                GlStateManager.SourceFactor.ONE,
                                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
                        RenderSystem.setShader(GameRenderer::getPositionTexShader);
                        RenderSystem.setShaderColor(1, 1, 1, 1);
                        RenderSystem.setShaderTexture(0, cache.getColorTextureId());
                        Matrix4f matrix = view.graphics.pose().last().pose();
                        BufferBuilder vertices = Tesselator.getInstance().begin(
                                VertexFormat.Mode.QUADS,
                                DefaultVertexFormat.POSITION_TEX);
                        // The V coordinate is flipped: the bottom screen corners take v = 0 and
                        // the top v = 1, because framebuffer texture rows start at the bottom.
                        vertices.addVertex(matrix, view.x, view.y + view.height, 0)
                                .setUv(0, 0);
                        vertices.addVertex(
                                        matrix,
                                        view.x + view.width,
                                        view.y + view.height,
                                        0)
                                .setUv(1, 0);
                        vertices.addVertex(
                                        matrix,
                                        view.x + view.width,
                                        view.y,
                                        0)
                                .setUv(1, 1);
                        vertices.addVertex(matrix, view.x, view.y, 0)
                                .setUv(0, 1);
                        BufferUploader.drawWithShader(vertices.buildOrThrow());
                    }
                } catch (RuntimeException | LinkageError error) {
                    failure(error);
                    try (PostRenderState state = new PostRenderState(
                            mc.getMainRenderTarget())) {
                        discardTexture();
                        releaseRenderer();
                    }
                    cacheFailed = true;
                } finally {
                    // Runs on success and on failure, restoring the shader and colour saved before
                    // the pass.
                    RenderSystem.setShader(() -> shader);
                    RenderSystem.setShaderColor(
                            color[0], color[1], color[2], color[3]);
                }
                // True if the texture held addon output and nothing failed; otherwise the native
                // display's result.
                return handled && !cacheFailed || view.renderNative(npc);
            }
            // Live path, taken by non-cached registrations and after a cache failure; renderNative
            // runs only when the addon draws nothing.
            return renderModel(view) || view.renderNative(npc);
        }

        /**
         * Calls the addon renderer inside pushed pose and model-view stacks. Afterwards it
         * restores the dispatcher's camera orientation and shadow flag, the shader colour and item
         * lighting, whether or not the call succeeded. A throwing renderer is released, so later
         * calls return false.
         */
        private boolean renderModel(View view) {
            if (renderer == null) {
                return false;
            }
            EntityRenderDispatcher dispatcher =
                    Minecraft.getInstance().getEntityRenderDispatcher();
            // Copied rather than referenced, so the value restored below is the one from before
            // the call even if the held quaternion changes.
            Quaternionf camera = new Quaternionf(dispatcher.cameraOrientation());
            // Read through the mixin accessor so it can be set back after the addon draws.
            boolean shadow = ((EntityPreviewDispatcherAccess) dispatcher)
                    .symebex$renderShadow();
            Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
            view.graphics.pose().pushPose();
            modelViewStack.pushMatrix();
            boolean rendered = false;
            try {
                rendered = renderer.render(view);
            } catch (RuntimeException | LinkageError error) {
                failure(error);
                releaseRenderer();
            } finally {
                // The nested finally pops the stacks even if flushing the buffered draws throws.
                try {
                    view.graphics.flush();
                } finally {
                    view.graphics.pose().popPose();
                    modelViewStack.popMatrix();
                    RenderSystem.applyModelViewMatrix();
                    dispatcher.setRenderShadow(shadow);
                    dispatcher.overrideCameraOrientation(camera);
                    RenderSystem.setShaderColor(1, 1, 1, 1);
                    Lighting.setupFor3DItems();
                }
            }
            return rendered;
        }

        /**
         * Only the first call releases anything. Cached previews also free their texture, inside a
         * PostRenderState.
         */
        @Override
        public void close() {
            if (closed) {
                return;
            }
            closed = true;
            if (registration != null && registration.cached) {
                try (PostRenderState state = new PostRenderState(
                        Minecraft.getInstance().getMainRenderTarget())) {
                    releaseRenderer();
                    discardTexture();
                }
            } else {
                releaseRenderer();
            }
        }

        /**
         * Clears the field before closing, so a renderer whose close throws is still dropped and
         * is never closed twice.
         */
        private void releaseRenderer() {
            Renderer released = renderer;
            renderer = null;
            if (released != null) {
                try {
                    released.close();
                } catch (RuntimeException | LinkageError error) {
                    failure(error);
                }
            }
        }

        /**
         * Frees the framebuffer if there is one and clears ready, so the next cached render builds
         * a new texture.
         */
        private void discardTexture() {
            if (cache != null) {
                cache.destroyBuffers();
            }
            cache = null;
            ready = false;
        }

        /**
         * Reset hook: drops the renderer and texture, then makes the next render prepare again and
         * clears any earlier failure so the cached path is retried. A closed preview ignores it.
         */
        @Override
        public void symebex$resetRenderCache() {
            if (closed) {
                return;
            }
            try (PostRenderState state = new PostRenderState(
                    Minecraft.getInstance().getMainRenderTarget())) {
                releaseRenderer();
                discardTexture();
            }
            prepareAgain = true;
            cacheFailed = false;
        }
    }

    /**
     * Logs at warn with the stack trace; callers then go on with the native display or the next
     * factory.
     */
    private static void failure(Throwable error) {
        LoggerFactory.getLogger("symebex").warn(
                "[preview] addon renderer failed; using native renderer",
                error);
    }
}
