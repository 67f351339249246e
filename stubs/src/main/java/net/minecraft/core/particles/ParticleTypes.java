/* Stand-in for the host class net.minecraft.core.particles.ParticleTypes: only what the mod calls. */
package net.minecraft.core.particles;

public class ParticleTypes {
}
