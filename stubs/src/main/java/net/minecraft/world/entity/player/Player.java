/* Stand-in for the host class net.minecraft.world.entity.player.Player: only what the mod calls. */
package net.minecraft.world.entity.player;

public class Player {
}
