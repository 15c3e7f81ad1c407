// Stand-in for Minecraft's ParticleEngine: keeps the sprite sets by particle type id; spawning and drawing are absent.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    protected ClientLevel level;
    private final TextureManager textureManager;
    private final Map<ResourceLocation, MutableSpriteSet> spriteSets = new HashMap<>();

    public ParticleEngine(ClientLevel level, TextureManager textureManager) {
        this.level = level;
        this.textureManager = textureManager;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
    }

    /**
     * Empty here; Minecraft advances its live particles on each call.
     */
    public void tick() {
    }

    public void clearParticles() {
    }

    static class MutableSpriteSet implements SpriteSet {
        private List<TextureAtlasSprite> sprites = new ArrayList<>();

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            // Empty sets give null and a lifetime of zero counts as one here; Minecraft's version
            // throws in both cases.
            if (sprites.isEmpty()) {
                return null;
            }
            return sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            if (sprites.isEmpty()) {
                return null;
            }
            return sprites.get(random.nextInt(sprites.size()));
        }

        public void rebuild(List<TextureAtlasSprite> sprites) {
            this.sprites = List.copyOf(sprites);
        }
    }
}
