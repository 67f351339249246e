/* Stand-in for the host class net.minecraft.core.particles.ParticleType: only what the mod calls. */
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public class ParticleType<T extends ParticleOptions> {
    private final Identifier id;

    public ParticleType(Identifier id) {
        this.id = id;
    }

    @Override public String toString() { return id.toString(); }
}
