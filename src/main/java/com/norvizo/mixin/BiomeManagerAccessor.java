/*
 * Mixin accessor for the biome manager's private zoom seed, which the presence manager passes to
 * ServerKey.derive as the hashed seed.
 */
package com.norvizo.mixin;

import net.minecraft.world.level.biome.BiomeManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes {@link BiomeManager}'s private biome-zoom seed so the multiplayer presence system can derive
 * a stable world key.
 */
@Mixin(BiomeManager.class)
public interface BiomeManagerAccessor {
    @Accessor("biomeZoomSeed")
    long norvizo$getBiomeZoomSeed();
}
