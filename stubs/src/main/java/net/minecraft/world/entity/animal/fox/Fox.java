/* Stand-in for the host class net.minecraft.world.entity.animal.fox.Fox: only what the mod calls. */
package net.minecraft.world.entity.animal.fox;

public class Fox {
}
