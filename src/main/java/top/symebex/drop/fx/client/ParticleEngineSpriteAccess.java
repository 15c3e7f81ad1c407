package top.symebex.drop.fx.client;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Accessor on {@link net.minecraft.client.particle.ParticleEngine} exposing its sprite sets.
 * Values are {@code SpriteSet}.
 */
public interface ParticleEngineSpriteAccess {
    /**
     * Values are typed as ?, so callers must check instanceof SpriteSet before using them.
     */
    Map<ResourceLocation, ?> symebex$getSpriteSets();
}
