/* Stand-in for the host class net.minecraft.world.level.block.Blocks: only what the mod calls
 * (plus AIR, STONE, DIRT, GRASS_BLOCK and SAND for a plain world). Each constant is registered in
 * BuiltInRegistries.BLOCK. */
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;

public class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    /**
     * Tags here are fixed in code and limited to DIRT and SAND; in Minecraft they are loaded from
     * data, and most blocks below belong to further tags.
     */
    public static final Block DIRT = register("dirt", BlockTags.DIRT);
    public static final Block GRASS_BLOCK = register("grass_block", BlockTags.DIRT);
    public static final Block MOSS_BLOCK = register("moss_block", BlockTags.DIRT);
    public static final Block SAND = register("sand", BlockTags.SAND);
    public static final Block GRAVEL = register("gravel");
    public static final Block SNOW_BLOCK = register("snow_block");
    public static final Block COAL_ORE = register("coal_ore");
    public static final Block IRON_ORE = register("iron_ore");
    public static final Block GOLD_ORE = register("gold_ore");
    public static final Block DIAMOND_ORE = register("diamond_ore");
    public static final Block EMERALD_ORE = register("emerald_ore");
    public static final Block LAPIS_ORE = register("lapis_ore");
    public static final Block REDSTONE_ORE = register("redstone_ore");
    public static final Block COPPER_ORE = register("copper_ore");
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore");
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore");
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore");
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore");
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore");
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore");
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore");
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore");
    public static final Block ANCIENT_DEBRIS = register("ancient_debris");

    @SafeVarargs
    private static Block register(String name, TagKey<Block>... tags) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Block block = new Block(id, tags);
        BuiltInRegistries.BLOCK.register(id, block);
        return block;
    }
}
