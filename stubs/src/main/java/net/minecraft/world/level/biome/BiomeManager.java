/* Stand-in for the host class net.minecraft.world.level.biome.BiomeManager: only what the mod calls. */
package net.minecraft.world.level.biome;

public class BiomeManager {
}
