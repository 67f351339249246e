/* Stand-in for the host class net.minecraft.world.entity.AgeableMob: only what the mod calls. */
package net.minecraft.world.entity;

public class AgeableMob {
}
