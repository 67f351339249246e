/* Stand-in for the host class net.minecraft.world.entity.animal.allay.Allay: only what the mod calls. */
package net.minecraft.world.entity.animal.allay;

public class Allay {
}
