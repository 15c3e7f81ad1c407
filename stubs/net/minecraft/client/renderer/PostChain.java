// Stand-in for Minecraft's PostChain: reads a post-effect JSON into its targets and passes and runs them in order.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class PostChain implements AutoCloseable {
    private static final String MAIN_RENDER_TARGET = "minecraft:main";
    private final RenderTarget screenTarget;
    private final ResourceProvider resourceProvider;
    private final TextureManager textureManager;
    private final String name;
    private final List<PostPass> passes = new ArrayList<>();
    private final Map<String, RenderTarget> customRenderTargets = new HashMap<>();
    private final List<RenderTarget> fullSizedTargets = new ArrayList<>();
    private Matrix4f shaderOrthoMatrix;
    private int screenWidth;
    private int screenHeight;
    private float time;
    private float lastStamp;

    public PostChain(TextureManager textureManager, ResourceProvider resourceProvider, RenderTarget screenTarget,
            ResourceLocation location) throws IOException, JsonSyntaxException {
        this.resourceProvider = resourceProvider;
        this.textureManager = textureManager;
        this.screenTarget = screenTarget;
        this.screenWidth = screenTarget.viewWidth;
        this.screenHeight = screenTarget.viewHeight;
        this.name = location.toString();
        updateOrthoMatrix();
        load(location);
    }

    private void load(ResourceLocation location) throws IOException {
        JsonObject json = EffectInstance.readJson(resourceProvider, location);
        if (json.has("targets")) {
            for (JsonElement element : json.getAsJsonArray("targets")) {
                if (element.isJsonObject()) {
                    JsonObject target = element.getAsJsonObject();
                    String targetName = target.get("name").getAsString();
                    if (target.has("width") && target.has("height")) {
                        addTempTarget(targetName, target.get("width").getAsInt(), target.get("height").getAsInt());
                    } else {
                        addTempTarget(targetName, screenWidth, screenHeight);
                    }
                } else {
                    addTempTarget(element.getAsString(), screenWidth, screenHeight);
                }
            }
        }
        if (json.has("passes")) {
            for (JsonElement element : json.getAsJsonArray("passes")) {
                parsePass(element.getAsJsonObject());
            }
        }
    }

    private void parsePass(JsonObject json) throws IOException {
        String program = json.get("name").getAsString();
        RenderTarget in = getRenderTarget(json.get("intarget").getAsString());
        RenderTarget out = getRenderTarget(json.get("outtarget").getAsString());
        if (in == null) {
            throw new JsonSyntaxException("Input target '" + json.get("intarget").getAsString() + "' does not exist");
        }
        if (out == null) {
            throw new JsonSyntaxException("Output target '" + json.get("outtarget").getAsString() + "' does not exist");
        }
        boolean linear = json.has("use_linear_filter") && json.get("use_linear_filter").getAsBoolean();
        PostPass pass = addPass(program, in, out, linear);
        if (json.has("auxtargets")) {
            for (JsonElement element : json.getAsJsonArray("auxtargets")) {
                JsonObject aux = element.getAsJsonObject();
                String auxName = aux.get("name").getAsString();
                String id = aux.get("id").getAsString();
                boolean depth = id.endsWith(":depth");
                String targetName = depth ? id.substring(0, id.lastIndexOf(':')) : id;
                RenderTarget target = getRenderTarget(targetName);
                if (target != null) {
                    pass.addAuxAsset(auxName, depth ? target::getDepthTextureId : target::getColorTextureId,
                            target.width, target.height);
                } else {
                    // Anything else is a texture in the texture manager.
                    ResourceLocation texture = ResourceLocation.parse(id.contains(":") ? id
                            : "textures/effect/" + id + ".png");
                    // A missing width or height becomes 0 here, while Minecraft requires both,
                    // also reads a bilinear flag, and fails if the texture resource does not
                    // exist.
                    int width = aux.has("width") ? aux.get("width").getAsInt() : 0;
                    int height = aux.has("height") ? aux.get("height").getAsInt() : 0;
                    pass.addAuxAsset(auxName, () -> textureManager.getTexture(texture).getId(), width, height);
                }
            }
        }
        if (json.has("uniforms")) {
            for (JsonElement element : json.getAsJsonArray("uniforms")) {
                JsonObject uniform = element.getAsJsonObject();
                var target = pass.getEffect().getUniform(uniform.get("name").getAsString());
                if (target == null) {
                    throw new JsonSyntaxException("Uniform '" + uniform.get("name").getAsString() + "' does not exist");
                }
                var values = uniform.getAsJsonArray("values");
                float[] floats = new float[values.size()];
                for (int i = 0; i < floats.length; i++) {
                    floats[i] = values.get(i).getAsFloat();
                }
                switch (floats.length) {
                    case 1 -> target.set(floats[0]);
                    case 2 -> target.set(floats[0], floats[1]);
                    case 3 -> target.set(floats[0], floats[1], floats[2]);
                    case 4 -> target.set(floats[0], floats[1], floats[2], floats[3]);
                    default -> target.set(floats);
                }
            }
        }
    }

    public void addTempTarget(String name, int width, int height) {
        RenderTarget target = new TextureTarget(width, height, true, Minecraft.ON_OSX);
        target.setClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        customRenderTargets.put(name, target);
        if (width == screenWidth && height == screenHeight) {
            fullSizedTargets.add(target);
        }
    }

    @Override
    public void close() {
        for (RenderTarget target : customRenderTargets.values()) {
            target.destroyBuffers();
        }
        for (PostPass pass : passes) {
            pass.close();
        }
        passes.clear();
    }

    public PostPass addPass(String programName, RenderTarget in, RenderTarget out, boolean useLinearFilter)
            throws IOException {
        PostPass pass = new PostPass(resourceProvider, programName, in, out, useLinearFilter);
        passes.add(passes.size(), pass);
        return pass;
    }

    private void updateOrthoMatrix() {
        shaderOrthoMatrix = new Matrix4f().setOrtho(0.0F, screenTarget.width, 0.0F, screenTarget.height, 0.1F,
                1000.0F);
    }

    public void resize(int width, int height) {
        screenWidth = screenTarget.width;
        screenHeight = screenTarget.height;
        updateOrthoMatrix();
        for (PostPass pass : passes) {
            pass.setOrthoMatrix(shaderOrthoMatrix);
        }
        for (RenderTarget target : fullSizedTargets) {
            target.resize(width, height, Minecraft.ON_OSX);
        }
    }

    /**
     * Minecraft sets each target's texture filter to a pass's filter mode before running it and
     * back to nearest afterwards; here filter modes are never applied, so use_linear_filter
     * changes nothing.
     */
    public void process(float partialTick) {
        time += partialTick;
        while (time > 20.0F) {
            time -= 20.0F;
        }
        for (PostPass pass : passes) {
            pass.process(time / 20.0F);
        }
    }

    public final String getName() {
        return name;
    }

    public RenderTarget getTempTarget(String name) {
        return customRenderTargets.get(name);
    }

    private RenderTarget getRenderTarget(String target) {
        if (target == null) {
            return null;
        }
        return target.equals(MAIN_RENDER_TARGET) ? screenTarget : customRenderTargets.get(target);
    }
}
