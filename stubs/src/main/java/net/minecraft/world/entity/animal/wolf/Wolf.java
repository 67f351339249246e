/* Stand-in for the host class net.minecraft.world.entity.animal.wolf.Wolf: only what the mod calls. */
package net.minecraft.world.entity.animal.wolf;

public class Wolf {
}
