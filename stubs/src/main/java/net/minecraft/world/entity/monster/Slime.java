/* Stand-in for the host class net.minecraft.world.entity.monster.Slime: only what the mod calls. */
package net.minecraft.world.entity.monster;

public class Slime {
}
