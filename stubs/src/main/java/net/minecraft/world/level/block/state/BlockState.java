/* Stand-in for the host class net.minecraft.world.level.block.state.BlockState: only what the mod calls. */
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }

    public boolean isAir() { return block == Blocks.AIR; }

    public boolean is(Block other) { return block == other; }

    public boolean is(TagKey<Block> tag) { return block.isIn(tag); }

    /** Air has no collision; every other block is a full cube. */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return isAir() ? Shapes.empty() : Shapes.block();
    }

    @Override public String toString() { return "Block{" + block + "}"; }
}
