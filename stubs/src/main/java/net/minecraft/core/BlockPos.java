/* Stand-in for the host class net.minecraft.core.BlockPos: only what the mod calls. */
package net.minecraft.core;

public class BlockPos {
}
