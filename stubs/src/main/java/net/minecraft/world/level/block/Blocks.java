/* Stand-in for the host class net.minecraft.world.level.block.Blocks: only what the mod calls. */
package net.minecraft.world.level.block;

public class Blocks {
}
