/* Stand-in for the host class net.minecraft.world.entity.monster.Monster: only what the mod calls. */
package net.minecraft.world.entity.monster;

public class Monster {
}
