/* Stand-in for the host class net.minecraft.world.entity.Mob: only what the mod calls. */
package net.minecraft.world.entity;

public class Mob {
}
