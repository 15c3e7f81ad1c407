// Stand-in for Minecraft's SimpleParticleType: only what this project uses.
package net.minecraft.core.particles;

// A particle without parameters: the type is its own options.
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }
}
