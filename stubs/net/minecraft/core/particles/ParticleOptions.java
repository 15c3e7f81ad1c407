// Stand-in for Minecraft's ParticleOptions: only what this project uses.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
