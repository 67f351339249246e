/* Stand-in for the host class net.minecraft.world.entity.Entity: only what the mod calls. */
package net.minecraft.world.entity;

public class Entity {
}
