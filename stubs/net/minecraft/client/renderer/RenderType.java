// Stand-in for Minecraft's RenderType: format, mode and state actions of a batch; drawing runs setup, upload (no-op) and clear.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    public static final int BIG_BUFFER_SIZE = 4194304;
    public static final int MEDIUM_BUFFER_SIZE = 262144;
    public static final int SMALL_BUFFER_SIZE = 131072;
    public static final int TRANSIENT_BUFFER_SIZE = 1536;
    private static final RenderType SOLID = simple("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS,
            BIG_BUFFER_SIZE, true, false);
    private static final RenderType CUTOUT = simple("cutout", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS,
            SMALL_BUFFER_SIZE, true, false);
    private static final RenderType TRANSLUCENT = simple("translucent", DefaultVertexFormat.BLOCK,
            VertexFormat.Mode.QUADS, BIG_BUFFER_SIZE, true, true);
    private static final RenderType LINES = simple("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL,
            VertexFormat.Mode.LINES, TRANSIENT_BUFFER_SIZE, false, false);
    private static final RenderType DEBUG_QUADS = simple("debug_quads", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, TRANSIENT_BUFFER_SIZE, false, true);
    private static final RenderType GUI = simple("gui", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS,
            TRANSIENT_BUFFER_SIZE, false, false);
    // One instance per texture, so batches keyed by type match across calls.
    private static final Map<String, RenderType> BY_TEXTURE = new ConcurrentHashMap<>();
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    private static RenderType simple(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload) {
        // Both state actions are empty here, so draw sets up no shader, texture, blending or depth
        // state, unlike Minecraft's types, which set these before drawing and reset them after.
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {
        }, () -> {
        }) {
        };
    }

    private static RenderType textured(String kind, ResourceLocation texture) {
        return BY_TEXTURE.computeIfAbsent(kind + ":" + texture, key -> simple(kind, DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, TRANSIENT_BUFFER_SIZE, true, kind.contains("translucent")));
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }

    public static RenderType gui() {
        return GUI;
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return textured("entity_solid", texture);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return textured("entity_cutout", texture);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return textured("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return textured("entity_translucent", texture);
    }

    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) {
        return textured("item_entity_translucent_cull", texture);
    }

    public void draw(MeshData mesh) {
        setupRenderState();
        BufferUploader.drawWithShader(mesh);
        clearRenderState();
    }

    public int bufferSize() {
        return bufferSize;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    /**
     * Always empty here; in Minecraft many entity types name an outline type used for glowing
     * entities.
     */
    public Optional<RenderType> outline() {
        return Optional.empty();
    }

    public boolean isOutline() {
        return false;
    }

    public boolean affectsCrumbling() {
        return affectsCrumbling;
    }

    /**
     * Minecraft bases this on whether the mode joins its primitives (strips and fans), so LINES
     * batches can consolidate there; here LINES is the only mode that cannot.
     */
    public boolean canConsolidateConsecutiveGeometry() {
        return !mode.equals(VertexFormat.Mode.LINES);
    }

    public boolean sortOnUpload() {
        return sortOnUpload;
    }
}
