/* Stand-in for the host class net.minecraft.world.level.biome.Biome: only what the mod calls. */
package net.minecraft.world.level.biome;

public class Biome {
}
