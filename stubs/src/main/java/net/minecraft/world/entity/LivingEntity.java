/* Stand-in for the host class net.minecraft.world.entity.LivingEntity: only what the mod calls. */
package net.minecraft.world.entity;

public class LivingEntity {
}
