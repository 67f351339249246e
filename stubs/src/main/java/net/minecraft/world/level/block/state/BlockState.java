/* Stand-in for the host class net.minecraft.world.level.block.state.BlockState: only what the mod calls. */
package net.minecraft.world.level.block.state;

public class BlockState {
}
