/* Stand-in for the host class net.minecraft.tags.BlockTags: only what the mod calls.
 * Which blocks carry a tag is set where Blocks creates them. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> DIRT = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("dirt"));
    public static final TagKey<Block> SAND = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("sand"));
}
