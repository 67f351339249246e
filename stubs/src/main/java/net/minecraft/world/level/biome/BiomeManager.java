/* Stand-in for the host class net.minecraft.world.level.biome.BiomeManager: only what the mod calls
 * (a mixin accessor reads the private biomeZoomSeed). */
package net.minecraft.world.level.biome;

public class BiomeManager {
    private final long biomeZoomSeed;

    public BiomeManager(long biomeZoomSeed) {
        this.biomeZoomSeed = biomeZoomSeed;
    }
}
