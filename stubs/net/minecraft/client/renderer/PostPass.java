// Stand-in for Minecraft's PostPass: one program of a post chain, drawn from an input target into an output target.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import org.joml.Matrix4f;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceProvider;

public class PostPass implements AutoCloseable {
    private final EffectInstance effect;
    public final RenderTarget inTarget;
    public final RenderTarget outTarget;
    private final List<IntSupplier> auxAssets = new ArrayList<>();
    private final List<String> auxNames = new ArrayList<>();
    private final List<Integer> auxWidths = new ArrayList<>();
    private final List<Integer> auxHeights = new ArrayList<>();
    private Matrix4f shaderOrthoMatrix;
    private final int filterMode;

    public PostPass(ResourceProvider resourceProvider, String name, RenderTarget inTarget, RenderTarget outTarget,
            boolean useLinearFilter) throws IOException {
        this.effect = new EffectInstance(resourceProvider, name);
        this.inTarget = inTarget;
        this.outTarget = outTarget;
        this.filterMode = useLinearFilter ? 9729 : 9728;
    }

    @Override
    public void close() {
        effect.close();
    }

    public final String getName() {
        return effect.getName();
    }

    public void addAuxAsset(String name, IntSupplier textureId, int width, int height) {
        auxNames.add(auxNames.size(), name);
        auxAssets.add(auxAssets.size(), textureId);
        auxWidths.add(auxWidths.size(), width);
        auxHeights.add(auxHeights.size(), height);
    }

    public void setOrthoMatrix(Matrix4f matrix) {
        this.shaderOrthoMatrix = matrix;
    }

    public void process(float partialTick) {
        inTarget.unbindWrite();
        float width = outTarget.width;
        float height = outTarget.height;
        RenderSystem.viewport(0, 0, (int) width, (int) height);
        effect.setSampler("DiffuseSampler", inTarget::getColorTextureId);
        for (int i = 0; i < auxAssets.size(); i++) {
            effect.setSampler(auxNames.get(i), auxAssets.get(i));
            effect.safeGetUniform("AuxSize" + i).set((float) auxWidths.get(i), (float) auxHeights.get(i));
        }
        // ProjMat is set only after an ortho matrix has been given; Minecraft's PostPass sets it
        // on every call, without this check.
        if (shaderOrthoMatrix != null) {
            effect.safeGetUniform("ProjMat").set(shaderOrthoMatrix);
        }
        effect.safeGetUniform("InSize").set((float) inTarget.width, (float) inTarget.height);
        effect.safeGetUniform("OutSize").set(width, height);
        effect.safeGetUniform("Time").set(partialTick);
        Minecraft minecraft = Minecraft.getInstance();
        effect.safeGetUniform("ScreenSize").set((float) minecraft.getWindow().getWidth(),
                (float) minecraft.getWindow().getHeight());
        effect.apply();
        outTarget.clear(Minecraft.ON_OSX);
        outTarget.bindWrite(false);
        RenderSystem.depthFunc(519);
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
        builder.addVertex(0.0F, 0.0F, 500.0F);
        builder.addVertex(width, 0.0F, 500.0F);
        builder.addVertex(width, height, 500.0F);
        builder.addVertex(0.0F, height, 500.0F);
        BufferUploader.draw(builder.buildOrThrow());
        RenderSystem.depthFunc(515);
        effect.clear();
        outTarget.unbindWrite();
        inTarget.unbindRead();
    }

    public EffectInstance getEffect() {
        return effect;
    }

    public int getFilterMode() {
        return filterMode;
    }
}
