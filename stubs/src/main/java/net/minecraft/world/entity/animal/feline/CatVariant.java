/* Stand-in for the host class net.minecraft.world.entity.animal.feline.CatVariant: only what the mod calls. */
package net.minecraft.world.entity.animal.feline;

public record CatVariant() {
}
