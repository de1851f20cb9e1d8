// Stand-in for Minecraft's ParticleType (1.20.1): the type a particle provider is registered for.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) {
    }
}
