/* Stand-in for the host class net.minecraft.world.level.block.Block: only what the mod calls. */
package net.minecraft.world.level.block;

public class Block {
}
