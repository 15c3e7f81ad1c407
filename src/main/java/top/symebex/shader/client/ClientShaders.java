/*
 * Keeps the client's scripted shader effects: it turns definitions from MANAGER into GPU objects,
 * tracks the live instances the server sends, and draws them each frame. POST effects get a
 * PostChain; other effects get render shaders keyed by vertex format. Loading is capped at 32
 * effects, failed ids are remembered, and released objects wait in RETIRED until disposeRetired
 * closes them under a PostRenderState. Each frame, beginFrame clears pending state, render
 * captures matrices and depth at AFTER_LEVEL, and renderPendingPost runs ready effects through
 * POST_PIPELINE; the pass hooks act only while currentPost is set. wrap, wrapItem and finish send
 * object geometry through a per-call buffer source.
 */
package top.symebex.shader.client;

import bin.cnpcplus.bard.client.BardRangeOverlay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.IntSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL33C;
import org.slf4j.LoggerFactory;

import top.symebex.mixin.ShaderEffectInstanceAccess;
import top.symebex.mixin.ShaderPostChainAccess;
import top.symebex.shader.ShaderCatalogPacket;
import top.symebex.shader.ShaderController;
import top.symebex.shader.ShaderDefinition;
import top.symebex.shader.ShaderInstance;
import top.symebex.shader.ShaderManager;

public final class ClientShaders {
    /**
     * reloadAll replaces this field rather than mutating it, so a reference kept elsewhere still
     * points at the old definitions.
     */
    public static ShaderManager MANAGER = new ShaderManager();
    /**
     * Holds instances whose target is "post"; accept routes them here and postInstances reads them
     * every frame.
     */
    public static final ShaderController CONTROLLER = ShaderController.localController();
    /**
     * Insertion order lets load's eviction loop try the oldest loaded effect first.
     */
    private static final Map<String, Gpu> LOADED = new LinkedHashMap<>();
    /**
     * Ids whose loading threw; load returns false for them at once until reload or reloadAll
     * removes them.
     */
    private static final ShaderLoadFailureCache FAILED = new ShaderLoadFailureCache();
    /**
     * Per-target controllers created on demand (for example "item:<uuid>" from wrapItem); tick
     * drops each one once its instances are empty.
     */
    private static final Map<String, ShaderController> OBJECTS = new HashMap<>();
    /**
     * Parsed sampler locations, cleared wholesale when 256 entries are reached so the cache stays
     * bounded.
     */
    private static final Map<String, ResourceLocation> SAMPLER_RESOURCES = new HashMap<>();
    private static final PostPipeline POST_PIPELINE = new PostPipeline();
    /**
     * Gpu objects already removed from LOADED but not yet closed; disposeRetired closes them.
     */
    private static final List<Gpu> RETIRED = new ArrayList<>();
    /**
     * Set by clear so the next disposal also releases the pipeline's own targets.
     */
    private static boolean resetPostResources;
    /**
     * Level the current state belongs to; a different level makes accept and tick call clear.
     */
    private static Object world;
    /**
     * Effect being processed; it is only non-null inside renderPost's effect loop, and every pass
     * hook returns early when it is null.
     */
    private static ShaderInstance currentPost;
    /**
     * Render-state guard open during renderPost; load checks it so that it does not open a second
     * one.
     */
    private static PostRenderState postState;
    private static float partial;
    private static Vec3 postCamera;
    /**
     * A null pendingView means no post frame was captured since the last render or beginFrame.
     */
    private static Matrix4f pendingView;
    private static Matrix4f pendingProjection;
    private static Vec3 pendingCamera;
    private static float pendingPartial;
    /**
     * Projection times view for the current post frame; it is reused without allocation and
     * uploaded to every pass with its inverse.
     */
    private static final Matrix4f worldViewProjection = new Matrix4f();
    private static final Matrix4f inverseWorldViewProjection = new Matrix4f();

    private ClientShaders() {
    }

    /**
     * GPU side of one loaded effect: a post chain for POST effects, or render shaders keyed by
     * vertex format for the others. width and height record the size the chain was last resized
     * to.
     */
    private static final class Gpu implements AutoCloseable {
        PostChain post;
        final Map<VertexFormat, net.minecraft.client.renderer.ShaderInstance> render = new HashMap<>();
        int width;
        int height;

        @Override
        public void close() {
            if (post != null) post.close();
            render.values().forEach(net.minecraft.client.renderer.ShaderInstance::close);
        }
    }

    public static boolean isLoaded(String id) {
        return LOADED.containsKey(id);
    }

    /**
     * Returns a copy, so tick can unload ids while it iterates.
     */
    public static String[] loaded() {
        return LOADED.keySet().toArray(String[]::new);
    }

    /**
     * Render thread only. Already loaded ids return true and known failures return false without
     * work. Any IOException or RuntimeException records the id as failed, closes the partly built
     * Gpu, logs and returns false.
     */
    public static boolean load(String id) {
        RenderSystem.assertOnRenderThread();
        if (isLoaded(id)) return true;
        if (FAILED.contains(id)) return false;
        ShaderDefinition definition = MANAGER.get(id);
        Minecraft mc = Minecraft.getInstance();
        Gpu gpu = new Gpu();
        // Outside renderPost a fresh render-state guard wraps the work; inside it postState
        // already exists, so the resource is null and try-with-resources skips closing it.
        try (PostRenderState ignored = postState == null
                ? new PostRenderState(mc.getMainRenderTarget()) : null) {
            // Retired objects are closed before new ones are allocated, so their GPU memory is
            // freed first.
            disposeRetired();
            try {
                // Unloads at most one effect, the oldest that unload accepts. If every loaded
                // effect is still in use, the limit throws and this id is recorded as failed.
                if (LOADED.size() >= 32) {
                    for (String old : new ArrayList<>(LOADED.keySet())) {
                        if (unload(old)) break;
                    }
                    if (LOADED.size() >= 32) throw new IllegalStateException("At most 32 loaded shader effects");
                }
                if (definition.type.equals("POST")) {
                    // The chain JSON is read only to check its temporary targets before PostChain
                    // allocates them. For example, two unsized targets at 1920x1080 cost
                    // 1920*1080*8 = 16,588,800 bytes each, about 33 MB in total, within the 256
                    // MiB limit.
                    try (Reader reader = mc.getResourceManager()
                            .getResourceOrThrow(ResourceLocation.parse(definition.shaderResource))
                            .openAsReader()) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        JsonArray targets = json.has("targets")
                                ? json.getAsJsonArray("targets") : new JsonArray();
                        // Estimated GPU memory of the temporary targets, 8 bytes per pixel
                        long bytes = 0;
                        if (targets.size() > 4) throw new IllegalArgumentException("At most 4 temporary shader targets");
                        for (JsonElement element : targets) {
                            int w = mc.getMainRenderTarget().width;
                            int h = mc.getMainRenderTarget().height;
                            // Entries that are not objects keep the main target's size.
                            if (element.isJsonObject()) {
                                JsonObject value = element.getAsJsonObject();
                                if (value.has("width")) w = value.get("width").getAsInt();
                                if (value.has("height")) h = value.get("height").getAsInt();
                            }
                            if (w < 1 || h < 1 || w > 8192 || h > 8192)
                                throw new IllegalArgumentException("Invalid shader target dimensions");
                            bytes += (long) w * h * 8;
                        }
                        if (bytes > 256L * 1024L * 1024L)
                            throw new IllegalArgumentException("Shader targets exceed 256 MiB");
                    }
                    // The chain renders into a target owned by the pipeline, not into the main
                    // target itself.
                    RenderTarget scriptTarget = POST_PIPELINE.target(
                            mc.getMainRenderTarget().width,
                            mc.getMainRenderTarget().height);
                    gpu.post = new PostChain(
                            mc.getTextureManager(),
                            new ScriptShaderResources(mc.getResourceManager()),
                            scriptTarget,
                            ResourceLocation.parse(definition.shaderResource));
                    gpu.width = mc.getMainRenderTarget().width;
                    gpu.height = mc.getMainRenderTarget().height;
                    // resizePost also sets each pass's ortho matrix, which the constructor alone
                    // does not.
                    resizePost(gpu, gpu.width, gpu.height);
                    // Checked after allocation, because only then are the real texture ids known.
                    for (PostPass pass : ((ShaderPostChainAccess) gpu.post).symebex$passes()) {
                        if (pass.inTarget.getColorTextureId() == pass.outTarget.getColorTextureId())
                            throw new IllegalArgumentException(
                                    "Post pass reads and writes the same color texture: " + pass.getName());
                    }
                } else {
                    // The entity-format shader is always built; a block-format one is added only
                    // when blockShaderResource is set. ObjectBuffers chooses between them by the
                    // render type's format.
                    gpu.render.put(
                            DefaultVertexFormat.NEW_ENTITY,
                            new net.minecraft.client.renderer.ShaderInstance(
                                    mc.getResourceManager(),
                                    ResourceLocation.parse(definition.shaderResource),
                                    DefaultVertexFormat.NEW_ENTITY));
                    if (definition.json.has("blockShaderResource"))
                        gpu.render.put(
                                DefaultVertexFormat.BLOCK,
                                new net.minecraft.client.renderer.ShaderInstance(
                                        mc.getResourceManager(),
                                        ResourceLocation.parse(
                                                definition.json.get("blockShaderResource").getAsString()),
                                        DefaultVertexFormat.BLOCK));
                }
                LOADED.put(id, gpu);
                return true;
            } catch (IOException | RuntimeException e) {
                FAILED.add(id);
                gpu.close();
                LoggerFactory.getLogger("symebex").error("[shader] load {}", id, e);
                return false;
            }
        }
    }

    /**
     * Refuses while CONTROLLER, the bard overlay or any object controller has an active instance,
     * and returns false for ids that are not loaded. The Gpu is queued rather than closed, so
     * closing happens later under a PostRenderState.
     */
    public static boolean unload(String id) {
        if (CONTROLLER.isActive(id)
                || BardRangeOverlay.isActive(id)
                || OBJECTS.values().stream().anyMatch(c -> c.isActive(id))) return false;
        Gpu gpu = LOADED.remove(id);
        if (gpu == null) return false;
        RETIRED.add(gpu);
        return true;
    }

    /**
     * Unlike unload, this skips the active checks and clears the failure record before loading
     * again.
     */
    public static boolean reload(String id) {
        Gpu gpu = LOADED.remove(id);
        if (gpu != null) RETIRED.add(gpu);
        FAILED.remove(id);
        return load(id);
    }

    /**
     * Everything loaded is retired, failures are forgotten, definitions are read again from
     * resources, and the remote catalog is resent.
     */
    public static void reloadAll() {
        clear();
        FAILED.clear();
        MANAGER = new ShaderManager();
        MANAGER.reloadDefinitions(Minecraft.getInstance().getResourceManager());
        syncCatalog();
    }

    /**
     * Does nothing without a connection or when the server lacks the catalog channel. A packet
     * with an empty id and empty JSON goes first. Only remote definitions are sent; JSON over 12 *
     * 1024 = 12,288 characters and entries beyond the first 128 sent are logged and skipped.
     */
    public static void syncCatalog() {
        if (Minecraft.getInstance().getConnection() == null) return;
        if (!Minecraft.getInstance().getConnection().hasChannel(ShaderCatalogPacket.TYPE)) return;
        PacketDistributor.sendToServer(new ShaderCatalogPacket("", ""));
        int count = 0;
        for (String id : MANAGER.getAll()) {
            ShaderDefinition definition = MANAGER.get(id);
            if (!definition.remote) continue;
            String json = definition.json.toString();
            if (json.length() > 12 * 1024 || count >= 128) {
                LoggerFactory.getLogger("symebex").error("[shader] pack catalog limit: {}", id);
                continue;
            }
            PacketDistributor.sendToServer(new ShaderCatalogPacket(id, json));
            count++;
        }
    }

    @SubscribeEvent
    public static void login(ClientPlayerNetworkEvent.LoggingIn event) {
        syncCatalog();
    }

    public static ShaderController objectController(String target) {
        // The controller is created on first request and then reused for that target.
        return OBJECTS.computeIfAbsent(target, ShaderController::localController);
    }

    /**
     * A level change clears all state first. Tags whose Dimension differs from the current level
     * are ignored, and definitions that are not remote are rejected. An inactive instance removes
     * its token; an active one replaces any entry with that token. Runtime failures are logged,
     * not thrown.
     */
    public static void accept(CompoundTag tag) {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) return;
            if (world != mc.level) clear();
            world = mc.level;
            if (tag.contains("Dimension")
                    && !tag.getString("Dimension").equals(mc.level.dimension().location().toString())) return;
            ShaderInstance instance = ShaderInstance.read(tag, MANAGER);
            if (!instance.definition.remote)
                throw new IllegalArgumentException("Shader is not remotely callable: " + instance.getId());
            ShaderController controller = instance.target.equals("post")
                    ? CONTROLLER : objectController(instance.target);
            if (!instance.isActive()) controller.instances.remove(instance.token);
            else {
                instance.controller = controller;
                controller.instances.put(instance.token, instance);
            }
        } catch (RuntimeException e) {
            LoggerFactory.getLogger("symebex").error("[shader] receive", e);
        }
    }

    /**
     * Loaded objects are retired rather than closed, so this is safe to call from tick or logout
     * outside rendering; the pipeline reset waits for the next disposal.
     */
    public static void clear() {
        BardRangeOverlay.clear();
        CONTROLLER.instances.clear();
        OBJECTS.clear();
        RETIRED.addAll(LOADED.values());
        LOADED.clear();
        SAMPLER_RESOURCES.clear();
        resetPostResources = true;
        currentPost = null;
        world = null;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The level check runs before the pause check, so leaving a level clears state even while
        // paused.
        if (world != mc.level) {
            clear();
            world = mc.level;
        }
        if (mc.isPaused()) return;
        CONTROLLER.tick();
        // Each controller is ticked first and dropped if that leaves it without instances.
        OBJECTS.values().removeIf(c -> {
            c.tick();
            return c.instances.isEmpty();
        });
        // unload still keeps effects the bard overlay uses, because this loop does not check the
        // overlay.
        for (String id : loaded())
            if (!CONTROLLER.isActive(id)
                    && OBJECTS.values().stream().noneMatch(c -> c.isActive(id))) unload(id);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    /**
     * Pending matrices are cleared so renderPendingPost cannot draw a stale capture. The guard is
     * opened only when there is retired work, a pending reset, or an allocated pipeline with no
     * loaded post chain, in which case the pipeline is released.
     */
    public static void beginFrame() {
        pendingView = null;
        pendingProjection = null;
        pendingCamera = null;
        POST_PIPELINE.beginFrame();
        boolean releasePost = POST_PIPELINE.isAllocated()
                && LOADED.values().stream().noneMatch(gpu -> gpu.post != null);
        if (RETIRED.isEmpty() && !resetPostResources && !releasePost) return;
        try (PostRenderState ignored = new PostRenderState(Minecraft.getInstance().getMainRenderTarget())) {
            disposeRetired();
            // Frame histories are kept only for tokens still present in CONTROLLER.
            POST_PIPELINE.retainHistories(CONTROLLER.instances.keySet());
            if (releasePost) POST_PIPELINE.close();
        }
    }

    /**
     * Callers must hold a PostRenderState: load, beginFrame and renderPost (through load) all
     * provide one.
     */
    private static void disposeRetired() {
        RETIRED.forEach(Gpu::close);
        RETIRED.clear();
        if (resetPostResources) {
            POST_PIPELINE.close();
            resetPostResources = false;
        }
    }

    /**
     * Bard overlay previews come first, then CONTROLLER instances. Ids known to have failed are
     * marked as errors instead of returned. The list is allocated lazily, so the usual empty case
     * returns a shared immutable list.
     */
    private static List<ShaderInstance> postInstances() {
        List<ShaderInstance> instances = null;
        for (ShaderInstance preview : BardRangeOverlay.instances()) {
            if (!preview.isActive()) continue;
            if (FAILED.contains(preview.getId()))
                fail(preview, "GPU resource loading failed");
            else {
                if (instances == null) instances = new ArrayList<>();
                instances.add(preview);
            }
        }
        for (ShaderInstance instance : CONTROLLER.instances.values()) {
            if (!instance.isActive()) continue;
            if (FAILED.contains(instance.getId()))
                fail(instance, "GPU resource loading failed");
            else {
                if (instances == null) instances = new ArrayList<>(CONTROLLER.instances.size());
                instances.add(instance);
            }
        }
        return instances == null ? List.of() : instances;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Only records the frame here; drawing is deferred until renderPendingPost.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL && !postInstances().isEmpty()) {
            pendingPartial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
            pendingView = new Matrix4f(event.getModelViewMatrix());
            pendingProjection = new Matrix4f(event.getProjectionMatrix());
            pendingCamera = event.getCamera().getPosition();
            capturePostDepth();
        }
    }

    public static void renderPendingPost() {
        if (pendingView == null) return;
        try {
            renderPost(pendingPartial, pendingView, pendingProjection, pendingCamera);
        } finally {
            // Cleared in finally, so a failed render is not retried with the same matrices.
            pendingView = null;
            pendingProjection = null;
            pendingCamera = null;
        }
    }

    private static void resizePost(Gpu gpu, int width, int height) {
        gpu.post.resize(width, height);
        // Maps pixel coordinates 0..width by 0..height with near 0.1 and far 1000, matching the
        // new target size.
        Matrix4f projection = new Matrix4f().setOrtho(0, width, 0, height, 0.1f, 1000);
        for (PostPass pass : ((ShaderPostChainAccess) gpu.post).symebex$passes())
            pass.setOrthoMatrix(projection);
    }

    public static void capturePostDepth() {
        List<ShaderInstance> instances = postInstances();
        if (instances.isEmpty()) return;
        // Failure marks every current post instance as an error rather than drawing with no depth.
        try {
            POST_PIPELINE.captureDepth(Minecraft.getInstance().getMainRenderTarget());
        } catch (RuntimeException e) {
            for (ShaderInstance instance : instances)
                fail(instance, "World depth capture failed: " + e);
        }
    }

    public static void renderPost(float framePartial, Matrix4f view, Matrix4f projection) {
        // Uses the live camera position when the caller has no captured one.
        renderPost(framePartial, view, projection, Minecraft.getInstance().gameRenderer.getMainCamera().getPosition());
    }

    public static void renderPost(float framePartial, Matrix4f view, Matrix4f projection, Vec3 camera) {
        Minecraft mc = Minecraft.getInstance();
        List<ShaderInstance> instances = postInstances();
        if (mc.level == null || instances.isEmpty()) return;
        // Paused frames use partial 0, so animations and entity interpolation hold still.
        partial = mc.isPaused() ? 0.0f : framePartial;
        worldViewProjection.set(projection).mul(view);
        inverseWorldViewProjection.set(worldViewProjection).invert();
        RenderTarget main = mc.getMainRenderTarget();
        // The composite must run while the main target is bound; otherwise every instance fails
        // and nothing is drawn.
        if (GL33C.glGetInteger(GL33C.GL_FRAMEBUFFER_BINDING) != main.frameBufferId) {
            for (ShaderInstance instance : instances)
                fail(instance, "Script composite stage does not own the final game target");
            return;
        }
        try (PostRenderState state = new PostRenderState(main)) {
            postState = state;
            List<ShaderInstance> ready = new ArrayList<>(instances.size());
            for (ShaderInstance instance : instances) {
                // Loading here may evict or retire other effects; failed loads are marked and
                // skipped.
                if (load(instance.getId())) ready.add(instance);
                else fail(instance, "GPU resource loading failed");
            }
            if (ready.isEmpty()) return;
            postCamera = camera;
            // The scene is copied once, before any effect, so each effect can read it as
            // minecraft:main and minecraft:depth.
            POST_PIPELINE.captureScene(main);
            POST_PIPELINE.retainHistories(CONTROLLER.instances.keySet());
            // Ascending priority, so higher-priority effects run later and draw over earlier ones.
            ready.sort(Comparator.comparingInt(ShaderInstance::getPriority));
            for (ShaderInstance instance : ready) {
                currentPost = instance;
                Gpu gpu = LOADED.get(instance.getId());
                // The chain is resized whenever the main target changed size after it was loaded.
                if (gpu.width != main.width || gpu.height != main.height) {
                    resizePost(gpu, main.width, main.height);
                    gpu.width = main.width;
                    gpu.height = main.height;
                }
                // The history flag is true when any sampler of the instance names a
                // symebex:history texture.
                POST_PIPELINE.beginEffect(instance.token,
                        instance.textures.values().stream().anyMatch(id -> id.startsWith("symebex:history")));
                try {
                    gpu.post.process(partial);
                    // History advances only when neither the game nor the instance is paused.
                    POST_PIPELINE.finishEffect(instance.token,
                            !mc.isPaused() && !instance.isPaused());
                } catch (RuntimeException e) {
                    fail(instance, e.toString());
                    // A failing effect is rolled back alone, and the loop goes on with the rest.
                    POST_PIPELINE.rollbackEffect();
                }
            }
            currentPost = null;
            POST_PIPELINE.present(main);
        } catch (RuntimeException e) {
            // A failure outside a single effect, such as in capture or present, marks every
            // instance.
            for (ShaderInstance instance : instances)
                fail(instance, "Script post pipeline failed: " + e);
        } finally {
            currentPost = null;
            postState = null;
            postCamera = null;
        }
    }

    /**
     * State is always set to ERROR, but logging happens only for a new message on an id not
     * already failed, so a repeated per-frame failure logs once.
     */
    private static void fail(ShaderInstance instance, String message) {
        boolean duplicate = instance.state.equals("ERROR") && instance.error.equals(message);
        instance.error = message;
        instance.state = "ERROR";
        if (!duplicate && !FAILED.contains(instance.getId()))
            LoggerFactory.getLogger("symebex").error("[shader] {} {}", instance.getId(), message);
    }

    // Script targets keep their depth contents while a post effect is running
    public static int postClearMask(RenderTarget target, int mask) {
        // For example, a COLOR|DEPTH clear of a script target during an effect becomes COLOR only.
        return currentPost != null && POST_PIPELINE.isScriptTarget(target)
                ? mask & ~GL33C.GL_DEPTH_BUFFER_BIT : mask;
    }

    /**
     * Each sampler is replaced with the texture POST_PIPELINE maps it to, fixed at this moment. A
     * sampler that resolves to the pass's own output color or depth texture is rejected; -1 means
     * no mapping and skips the check.
     */
    public static void preparePost(PostPass pass) {
        if (currentPost == null) return;
        EffectInstance effect = pass.getEffect();
        bindPost(effect);
        ShaderEffectInstanceAccess access = (ShaderEffectInstanceAccess) effect;
        for (String name : access.symebex$samplerNames()) {
            IntSupplier sampler = access.symebex$samplers().get(name);
            if (sampler == null) continue;
            int texture = POST_PIPELINE.readTexture(sampler.getAsInt());
            if (texture != -1 && (texture == pass.outTarget.getColorTextureId()
                    || texture == pass.outTarget.getDepthTextureId()))
                throw new IllegalArgumentException(
                        "Post sampler reads its output texture: " + pass.getName() + "/" + name);
            effect.setSampler(name, () -> texture);
        }
    }

    public static void preparePostDraw(PostPass pass) {
        if (currentPost == null) return;
        postState.beforeDraw();
        // Blending is turned off both through RenderSystem's tracked state and directly in GL for
        // plain copy passes.
        if (pass.getName().equals("blit") || pass.getName().equals("minecraft:blit")) {
            RenderSystem.disableBlend();
            GL33C.glDisable(GL33C.GL_BLEND);
        }
    }

    /**
     * World uniforms are set after the instance's script uniforms, so they win on a name clash.
     * The followed point is the entity with followEntity's UUID at half its box height, or
     * otherwise the player raised by 0.9 when followPlayer is true. WorldPosition is set only when
     * something is followed.
     */
    public static void bindPost(EffectInstance effect) {
        if (currentPost == null) return;
        ShaderEffectInstanceAccess access = (ShaderEffectInstanceAccess) effect;
        postState.beforePass(effect, access.symebex$samplerNames().size());
        bindUniforms(currentPost, effect::getUniform, partial);
        effect.safeGetUniform("WorldViewProjection").set(worldViewProjection);
        effect.safeGetUniform("InverseWorldViewProjection").set(inverseWorldViewProjection);
        Vec3 camera = postCamera;
        effect.safeGetUniform("CameraPosition")
                .set((float) camera.x, (float) camera.y, (float) camera.z);
        Uniform relative = effect.getUniform("CameraRelativeWorldPosition");
        Uniform absolute = effect.getUniform("WorldPosition");
        Vec3 followed = null;
        if (relative != null || absolute != null) {
            Minecraft mc = Minecraft.getInstance();
            if (currentPost.followEntity != null) {
                for (Entity entity : mc.level.entitiesForRendering())
                    if (entity.getUUID().equals(currentPost.followEntity)) {
                        followed = entity.getPosition(partial)
                                .add(0, entity.getBbHeight() / 2.0, 0);
                        break;
                    }
            } else if (mc.player != null && currentPost.definition.json.has("followPlayer")
                    && currentPost.definition.json.get("followPlayer").getAsBoolean()) {
                followed = mc.player.getPosition(partial).add(0, 0.9, 0);
            }
            if (absolute != null && followed != null)
                absolute.set((float) followed.x, (float) followed.y, (float) followed.z);
            if (relative != null) {
                // The fallback is the instance's own world position, then the origin. For example,
                // a point at (10,64,5) seen from a camera at (8,65,5) gives (2,-1,0).
                Vec3 anchor = followed != null ? followed : currentPost.worldPosition(partial);
                var position = (anchor != null ? anchor : Vec3.ZERO).subtract(postCamera);
                relative.set((float) position.x, (float) position.y, (float) position.z);
            }
        }
        currentPost.textures.forEach((name, id) -> {
            // DiffuseSampler is left alone because the chain itself supplies the pass input.
            if (!name.equals("DiffuseSampler")) effect.setSampler(name, () -> texture(id));
        });
    }

    public static void applyPost(PostPass pass) {
        // Samplers must be bound before apply uploads them, and the draw state is prepared after
        // it.
        if (currentPost != null) preparePost(pass);
        pass.getEffect().apply();
        if (currentPost != null) preparePostDraw(pass);
    }

    /**
     * During an effect, minecraft:main and minecraft:depth mean the captured scene copies, and the
     * history ids pick slots 0 to 2 of the current token; history lookups therefore need
     * currentPost to be set. Other ids must exist as resources; each one is checked once and then
     * cached.
     */
    private static int texture(String id) {
        Minecraft mc = Minecraft.getInstance();
        if (id.equals("minecraft:main"))
            return currentPost == null ? mc.getMainRenderTarget().getColorTextureId()
                    : POST_PIPELINE.sceneColor();
        if (id.equals("minecraft:depth"))
            return currentPost == null ? mc.getMainRenderTarget().getDepthTextureId()
                    : POST_PIPELINE.sceneDepth();
        if (id.equals("symebex:history") || id.equals("symebex:history_2")
                || id.equals("symebex:history_3"))
            return POST_PIPELINE.history(currentPost.token,
                    id.equals("symebex:history") ? 0 : id.equals("symebex:history_2") ? 1 : 2);
        ResourceLocation resource = SAMPLER_RESOURCES.get(id);
        if (resource == null) {
            resource = ResourceLocation.parse(id);
            if (mc.getResourceManager().getResource(resource).isEmpty())
                throw new IllegalArgumentException("Missing sampler texture " + id);
            if (SAMPLER_RESOURCES.size() >= 256) SAMPLER_RESOURCES.clear();
            SAMPLER_RESOURCES.put(id, resource);
        }
        return mc.getTextureManager().getTexture(resource).getId();
    }

    private static void bindUniforms(ShaderInstance instance, Function<String, Uniform> lookup, float framePartial) {
        // Time in ticks. For example, time 100, partial 0.5 and speed 2 give now 101, and the Time
        // uniform gets data[0] + 101/20 = data[0] + 5.05.
        float now = instance.time + (instance.isPaused() ? 0 : framePartial * instance.speed);
        instance.uniforms.forEach((name, value) -> {
            Uniform uniform = lookup.apply(name);
            if (uniform == null) return;
            float[] data = instance.animations.containsKey(name)
                    ? instance.animations.get(name).value(now) : value;
            boolean time = name.equals("Time");
            boolean opacity = name.equals("Opacity");
            // Time and Opacity always use only the first element; other uniforms must match the
            // shader's count exactly, or the effect throws.
            int count = time || opacity ? 1 : data.length;
            if (uniform.getCount() != count)
                throw new IllegalArgumentException("GPU uniform length mismatch: " + name);
            if (count == 1) {
                float scalar = time ? data[0] + now / 20f : opacity
                        ? data[0] * instance.opacity(framePartial) : data[0];
                // Types up to UT_INT4 are integer types, so values are truncated toward zero.
                if (uniform.getType() <= Uniform.UT_INT4) uniform.set((int) scalar);
                else uniform.set(scalar);
            } else if (uniform.getType() <= Uniform.UT_INT4) {
                if (count == 2) uniform.set((int) data[0], (int) data[1]);
                else if (count == 3) uniform.set((int) data[0], (int) data[1], (int) data[2]);
                else uniform.set((int) data[0], (int) data[1], (int) data[2], (int) data[3]);
            }
            else uniform.set(data);
        });
    }

    /**
     * Picks the active instance with the highest priority; on a tie the first one met wins,
     * because the comparison is strict. The returned ObjectBuffers holds native memory until
     * finish is called with it.
     */
    public static MultiBufferSource wrap(String target, MultiBufferSource source, float framePartial) {
        ShaderController controller = OBJECTS.get(target);
        if (controller == null) return source;
        ShaderInstance instance = null;
        for (ShaderInstance candidate : controller.instances.values()) {
            if (candidate.isActive() && (instance == null
                    || candidate.getPriority() > instance.getPriority())) instance = candidate;
        }
        if (instance == null) return source;
        if (!load(instance.getId())) {
            fail(instance, "GPU resource loading failed");
            return source;
        }
        return new ObjectBuffers(source, instance, Minecraft.getInstance().isPaused() ? 0 : framePartial);
    }

    public static MultiBufferSource wrapItem(ItemStack stack, MultiBufferSource source) {
        // copyTag gives a copy, so reading it leaves the stack unchanged.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.hasUUID("SymeBexShaderItem")) return source;
        return wrap("item:" + tag.getUUID("SymeBexShaderItem"), source,
                Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true));
    }

    public static void finish(MultiBufferSource source) {
        // Sources that were not wrapped pass through untouched. The memory is freed even if
        // flushing fails.
        if (source instanceof ObjectBuffers buffers) {
            try {
                buffers.buffers.endBatch();
            } catch (RuntimeException e) {
                fail(buffers.instance, e.toString());
            } finally {
                buffers.memory.close();
            }
        }
    }

    /**
     * Sends geometry to its own immediate buffer source over a 256-byte builder that can grow, so
     * wrapped types are drawn in finish and not by the parent. Each original render type is
     * wrapped once, keyed by identity.
     */
    private static final class ObjectBuffers implements MultiBufferSource {
        final MultiBufferSource parent;
        final ByteBufferBuilder memory = new ByteBufferBuilder(256);
        final MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(memory);
        final Map<RenderType, RenderType> types = new IdentityHashMap<>();
        final ShaderInstance instance;
        final float framePartial;

        ObjectBuffers(MultiBufferSource parent, ShaderInstance instance, float framePartial) {
            this.parent = parent;
            this.instance = instance;
            this.framePartial = framePartial;
        }

        @Override
        public VertexConsumer getBuffer(RenderType original) {
            // Assumes the instance is still loaded, which wrap ensured just before.
            net.minecraft.client.renderer.ShaderInstance shader = LOADED.get(instance.getId())
                    .render.get(original.format());
            // Outline types and formats with no matching shader go to the parent unchanged.
            if (shader == null || original.isOutline()) return parent.getBuffer(original);
            // The copy keeps the original's format, mode, buffer size and crumbling flag, with
            // sorting on upload turned on. Its setup runs the original setup first and sets the
            // shader last, so the script shader replaces the one the original chose.
            RenderType type = types.computeIfAbsent(original, key -> new RenderType("symebex_shader",
                    key.format(), key.mode(), key.bufferSize(), key.affectsCrumbling(), true,
                    () -> {
                        key.setupRenderState();
                        bindUniforms(instance, shader::getUniform, framePartial);
                        instance.textures.forEach((name, id) -> shader.setSampler(name, texture(id)));
                        RenderSystem.setShader(() -> shader);
                    },
                    key::clearRenderState) {
            });
            return buffers.getBuffer(type);
        }
    }
}
