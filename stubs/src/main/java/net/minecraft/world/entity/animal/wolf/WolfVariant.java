/* Stand-in for the host class net.minecraft.world.entity.animal.wolf.WolfVariant: only what the mod calls. */
package net.minecraft.world.entity.animal.wolf;

public record WolfVariant() {
}
