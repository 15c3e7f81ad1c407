// Stand-in for Minecraft's EffectInstance: a post-effect program read from its JSON (samplers, uniforms, blend); no GL program.
package net.minecraft.client.renderer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.BlendMode;
import com.mojang.blaze3d.shaders.Program;
import com.mojang.blaze3d.shaders.Shader;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

public class EffectInstance implements Shader, AutoCloseable {
    private static final AbstractUniform DUMMY_UNIFORM = new AbstractUniform();
    private static int nextProgramId = 1;
    private final Map<String, IntSupplier> samplerMap = new HashMap<>();
    private final List<String> samplerNames = new ArrayList<>();
    private final List<Uniform> uniforms = new ArrayList<>();
    private final Map<String, Uniform> uniformMap = new HashMap<>();
    private final String name;
    private final int programId;
    private final BlendMode blend;
    private final Program vertexProgram;
    private final Program fragmentProgram;

    public EffectInstance(ResourceProvider resourceProvider, String name) throws IOException {
        this.name = name;
        // Ids come from a static counter starting at 1; Minecraft uses the id of a GL program it
        // creates and links, which this stub never does.
        this.programId = nextProgramId++;
        ResourceLocation id = ResourceLocation.parse(name);
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                "shaders/program/" + id.getPath() + ".json");
        JsonObject json = readJson(resourceProvider, location);
        readSamplers(json, samplerNames);
        readUniforms(json, this, uniforms, uniformMap);
        this.blend = readBlend(json);
        this.vertexProgram = readProgram(json, Program.Type.VERTEX, "vertex", name);
        this.fragmentProgram = readProgram(json, Program.Type.FRAGMENT, "fragment", name);
    }

    static JsonObject readJson(ResourceProvider resourceProvider, ResourceLocation location) throws IOException {
        Resource resource = resourceProvider.getResource(location).orElseThrow(
                () -> new FileNotFoundException(location.toString()));
        try (Reader reader = resource.openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    static void readSamplers(JsonObject json, List<String> names) {
        if (!json.has("samplers")) {
            return;
        }
        for (JsonElement element : json.getAsJsonArray("samplers")) {
            names.add(element.getAsJsonObject().get("name").getAsString());
        }
    }

    // Uniform types carry the component count: int with 3 values is type 2 (ivec3), float with 2 is 5 (vec2).
    static void readUniforms(JsonObject json, Shader parent, List<Uniform> list, Map<String, Uniform> map) {
        if (!json.has("uniforms")) {
            return;
        }
        for (JsonElement element : json.getAsJsonArray("uniforms")) {
            JsonObject object = element.getAsJsonObject();
            String uniformName = object.get("name").getAsString();
            int baseType = Uniform.getTypeFromString(object.get("type").getAsString());
            int count = object.get("count").getAsInt();
            // Unlike Minecraft, a values array whose length differs from count is not rejected
            // here.
            int type = baseType + (count > 1 && count <= 4 && baseType < Uniform.UT_MAT2 ? count - 1 : 0);
            Uniform uniform = new Uniform(uniformName, type, count, parent);
            float[] values = new float[Math.max(16, count)];
            JsonArray array = object.has("values") ? object.getAsJsonArray("values") : new JsonArray();
            for (int i = 0; i < array.size() && i < values.length; i++) {
                values[i] = array.get(i).getAsFloat();
            }
            if (type <= Uniform.UT_INT4) {
                uniform.setSafe((int) values[0], (int) values[1], (int) values[2], (int) values[3]);
            } else if (type <= Uniform.UT_FLOAT4) {
                uniform.setSafe(values[0], values[1], values[2], values[3]);
            } else {
                uniform.set(java.util.Arrays.copyOf(values, count));
            }
            list.add(uniform);
            map.put(uniformName, uniform);
        }
    }

    // The program the JSON names under the key, or the shader's own name.
    static Program readProgram(JsonObject json, Program.Type type, String key, String name) {
        // Minecraft reads both program keys as required and fails without them; the name fallback
        // exists only in this stub.
        return new Program(type, json.has(key) ? json.get(key).getAsString() : name);
    }

    static BlendMode readBlend(JsonObject json) {
        if (!json.has("blend")) {
            return new BlendMode();
        }
        JsonObject blend = json.getAsJsonObject("blend");
        int func = blend.has("func") ? BlendMode.stringToBlendFunc(blend.get("func").getAsString()) : 32774;
        boolean separate = blend.has("srcalpha") || blend.has("dstalpha");
        int srcRgb = blend.has("srcrgb") ? BlendMode.stringToBlendFactor(blend.get("srcrgb").getAsString()) : 1;
        int dstRgb = blend.has("dstrgb") ? BlendMode.stringToBlendFactor(blend.get("dstrgb").getAsString()) : 0;
        int srcAlpha = blend.has("srcalpha") ? BlendMode.stringToBlendFactor(blend.get("srcalpha").getAsString()) : 1;
        int dstAlpha = blend.has("dstalpha") ? BlendMode.stringToBlendFactor(blend.get("dstalpha").getAsString()) : 0;
        // Minecraft returns the default no-blend mode when the function and all factors keep these
        // defaults; this stub builds an explicit mode even then.
        return separate ? new BlendMode(srcRgb, dstRgb, srcAlpha, dstAlpha, func) : new BlendMode(srcRgb, dstRgb, func);
    }

    @Override
    public void close() {
        // Only uniforms are closed here; Minecraft also releases both programs and deletes the GL
        // program.
        for (Uniform uniform : uniforms) {
            uniform.close();
        }
    }

    public void clear() {
        RenderSystem.assertOnRenderThread();
        for (int i = 0; i < samplerNames.size(); i++) {
            RenderSystem.activeTexture(33984 + i);
            RenderSystem.bindTexture(0);
        }
    }

    public void apply() {
        blend.apply();
        for (int i = 0; i < samplerNames.size(); i++) {
            IntSupplier sampler = samplerMap.get(samplerNames.get(i));
            if (sampler != null) {
                RenderSystem.activeTexture(33984 + i);
                RenderSystem.bindTexture(sampler.getAsInt());
            }
        }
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

    public void setSampler(String name, IntSupplier textureId) {
        samplerMap.remove(name);
        samplerMap.put(name, textureId);
        markDirty();
    }

    public String getName() {
        return name;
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

    @Override
    public void attachToProgram() {
    }
}
