/* Stand-in for the host class net.minecraft.world.entity.animal.feline.Cat: only what the mod calls. */
package net.minecraft.world.entity.animal.feline;

public class Cat {
}
