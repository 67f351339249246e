/* Stand-in for the host class net.minecraft.core.particles.ParticleTypes: only what the mod calls. */
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

/**
 * Makes each particle type from its id without registering it, unlike the game, which registers
 * these constants.
 */
public class ParticleTypes {
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>(Identifier.withDefaultNamespace("block"));
    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final SimpleParticleType CRIT = simple("crit");
    public static final SimpleParticleType END_ROD = simple("end_rod");
    public static final SimpleParticleType GLOW = simple("glow");
    public static final SimpleParticleType HAPPY_VILLAGER = simple("happy_villager");
    public static final SimpleParticleType HEART = simple("heart");
    public static final SimpleParticleType SMALL_FLAME = simple("small_flame");
    public static final SimpleParticleType WAX_ON = simple("wax_on");
    public static final SimpleParticleType WHITE_SMOKE = simple("white_smoke");

    private static SimpleParticleType simple(String name) {
        return new SimpleParticleType(Identifier.withDefaultNamespace(name));
    }
}
