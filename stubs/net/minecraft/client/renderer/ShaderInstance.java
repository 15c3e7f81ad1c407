// Stand-in for Minecraft's ShaderInstance: a core shader read from its JSON (samplers, uniforms, blend); no GL program.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.BlendMode;
import com.mojang.blaze3d.shaders.Program;
import com.mojang.blaze3d.shaders.Shader;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements Shader, AutoCloseable {
    private static final AbstractUniform DUMMY_UNIFORM = new AbstractUniform();
    private static int nextProgramId = 1;
    private final Map<String, Object> samplerMap = new HashMap<>();
    private final List<String> samplerNames = new ArrayList<>();
    private final List<Uniform> uniforms = new ArrayList<>();
    private final Map<String, Uniform> uniformMap = new HashMap<>();
    private final int programId;
    private final String name;
    private final BlendMode blend;
    private final Program vertexProgram;
    private final Program fragmentProgram;
    private final VertexFormat vertexFormat;
    public final Uniform MODEL_VIEW_MATRIX;
    public final Uniform PROJECTION_MATRIX;
    public final Uniform TEXTURE_MATRIX;
    public final Uniform SCREEN_SIZE;
    public final Uniform COLOR_MODULATOR;
    public final Uniform LIGHT0_DIRECTION;
    public final Uniform LIGHT1_DIRECTION;
    public final Uniform GLINT_ALPHA;
    public final Uniform FOG_START;
    public final Uniform FOG_END;
    public final Uniform FOG_COLOR;
    public final Uniform FOG_SHAPE;
    public final Uniform LINE_WIDTH;
    public final Uniform GAME_TIME;
    public final Uniform CHUNK_OFFSET;

    public ShaderInstance(ResourceProvider resourceProvider, ResourceLocation shaderLocation, VertexFormat vertexFormat)
            throws IOException {
        this.name = shaderLocation.toString();
        this.vertexFormat = vertexFormat;
        this.programId = nextProgramId++;
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath(shaderLocation.getNamespace(),
                "shaders/core/" + shaderLocation.getPath() + ".json");
        JsonObject json = EffectInstance.readJson(resourceProvider, location);
        EffectInstance.readSamplers(json, samplerNames);
        EffectInstance.readUniforms(json, this, uniforms, uniformMap);
        this.blend = EffectInstance.readBlend(json);
        this.vertexProgram = EffectInstance.readProgram(json, Program.Type.VERTEX, "vertex", name);
        this.fragmentProgram = EffectInstance.readProgram(json, Program.Type.FRAGMENT, "fragment", name);
        this.MODEL_VIEW_MATRIX = getUniform("ModelViewMat");
        this.PROJECTION_MATRIX = getUniform("ProjMat");
        this.TEXTURE_MATRIX = getUniform("TextureMat");
        this.SCREEN_SIZE = getUniform("ScreenSize");
        this.COLOR_MODULATOR = getUniform("ColorModulator");
        this.LIGHT0_DIRECTION = getUniform("Light0_Direction");
        this.LIGHT1_DIRECTION = getUniform("Light1_Direction");
        this.GLINT_ALPHA = getUniform("GlintAlpha");
        this.FOG_START = getUniform("FogStart");
        this.FOG_END = getUniform("FogEnd");
        this.FOG_COLOR = getUniform("FogColor");
        this.FOG_SHAPE = getUniform("FogShape");
        this.LINE_WIDTH = getUniform("LineWidth");
        this.GAME_TIME = getUniform("GameTime");
        this.CHUNK_OFFSET = getUniform("ChunkOffset");
    }

    public ShaderInstance(ResourceProvider resourceProvider, String name, VertexFormat vertexFormat) throws IOException {
        this(resourceProvider, ResourceLocation.parse(name), vertexFormat);
    }

    /**
     * Minecraft's close also releases the GL program and its shader stages; here only the uniforms
     * are closed.
     */
    @Override
    public void close() {
        for (Uniform uniform : uniforms) {
            uniform.close();
        }
    }

    /**
     * Unlike Minecraft, this neither unbinds the program nor restores the previously active
     * texture unit afterwards.
     */
    public void clear() {
        for (int i = 0; i < samplerNames.size(); i++) {
            if (samplerMap.get(samplerNames.get(i)) != null) {
                RenderSystem.activeTexture(33984 + i);
                RenderSystem.bindTexture(0);
            }
        }
    }

    /**
     * Only blend and uniform uploads here; Minecraft's apply also makes the GL program current and
     * binds each set sampler to its texture unit.
     */
    public void apply() {
        blend.apply();
        for (Uniform uniform : uniforms) {
            uniform.upload();
        }
    }

    @Override
    public void markDirty() {
    }

    public Uniform getUniform(String name) {
        return uniformMap.get(name);
    }

    public AbstractUniform safeGetUniform(String name) {
        Uniform uniform = getUniform(name);
        return uniform == null ? DUMMY_UNIFORM : uniform;
    }

    public void setSampler(String name, Object texture) {
        samplerMap.put(name, texture);
        markDirty();
    }

    public String getName() {
        return name;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    @Override
    public int getId() {
        return programId;
    }

    @Override
    public Program getVertexProgram() {
        return vertexProgram;
    }

    @Override
    public Program getFragmentProgram() {
        return fragmentProgram;
    }

    /**
     * Empty here; Minecraft attaches both shader stages to the GL program.
     */
    @Override
    public void attachToProgram() {
    }
}
