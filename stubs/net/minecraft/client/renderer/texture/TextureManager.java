// Stand-in for Minecraft's TextureManager: the id-to-texture registry, with dynamic texture names handed out in order.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager implements AutoCloseable {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixRegister = new HashMap<>();
    private final ResourceManager resourceManager;

    public TextureManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /**
     * bind is empty in this stub, so nothing is bound; Minecraft binds the GL texture for setup.
     */
    public void bindForSetup(ResourceLocation path) {
        getTexture(path).bind();
    }

    public void register(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture previous = byPath.put(path, texture);
        if (previous != null && previous != texture) {
            previous.close();
        }
    }

    public AbstractTexture getTexture(ResourceLocation path) {
        AbstractTexture texture = byPath.get(path);
        if (texture == null) {
            texture = new SimpleTexture(path);
            try {
                texture.load(resourceManager);
            } catch (IOException e) {
                // A texture that fails to load still gets an id, like a missing-texture placeholder.
            }
            register(path, texture);
        }
        return texture;
    }

    public AbstractTexture getTexture(ResourceLocation path, AbstractTexture defaultTexture) {
        return byPath.getOrDefault(path, defaultTexture);
    }

    public ResourceLocation register(String name, DynamicTexture texture) {
        int index = prefixRegister.merge(name, 1, Integer::sum);
        ResourceLocation location = ResourceLocation.withDefaultNamespace(String.format(java.util.Locale.ROOT,
                "dynamic/%s_%d", name, index));
        register(location, texture);
        return location;
    }

    public void release(ResourceLocation path) {
        AbstractTexture texture = byPath.remove(path);
        if (texture != null) {
            texture.close();
        }
    }

    @Override
    public void close() {
        byPath.values().forEach(AbstractTexture::close);
        byPath.clear();
    }
}
