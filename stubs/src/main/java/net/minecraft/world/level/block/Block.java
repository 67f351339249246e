/* Stand-in for the host class net.minecraft.world.level.block.Block: only what the mod calls.
 * A block is its id and the block tags it is in; it has one state. */
package net.minecraft.world.level.block;

import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final Identifier id;
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState;

    @SafeVarargs
    public Block(Identifier id, TagKey<Block>... tags) {
        this.id = id;
        this.tags = Set.of(tags);
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() { return defaultState; }

    public boolean isIn(TagKey<Block> tag) { return tags.contains(tag); }

    @Override public String toString() { return id.toString(); }
}
