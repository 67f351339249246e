/* Stand-in for the host class net.minecraft.world.phys.AABB: only what the mod calls. */
package net.minecraft.world.phys;

public class AABB {
}
