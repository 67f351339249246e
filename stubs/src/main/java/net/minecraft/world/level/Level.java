/* Stand-in for the host class net.minecraft.world.level.Level: only what the mod calls. */
package net.minecraft.world.level;

public class Level {
}
