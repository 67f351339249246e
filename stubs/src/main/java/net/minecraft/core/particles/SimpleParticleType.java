/* Stand-in for the host class net.minecraft.core.particles.SimpleParticleType: only what the mod calls. */
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(Identifier id) {
        super(id);
    }

    @Override public SimpleParticleType getType() { return this; }
}
