/* Stand-in for the host class net.minecraft.core.particles.BlockParticleOption: only what the mod calls. */
package net.minecraft.core.particles;

public class BlockParticleOption {
}
