/* Stand-in for the host class net.minecraft.world.level.biome.Biome: only what the mod calls
 * (a type; the biome's name is the key of its holder). */
package net.minecraft.world.level.biome;

public class Biome {
}
