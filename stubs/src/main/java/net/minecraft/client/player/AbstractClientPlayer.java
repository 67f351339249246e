/* Stand-in for the host class net.minecraft.client.player.AbstractClientPlayer: only what the mod calls. */
package net.minecraft.client.player;

public class AbstractClientPlayer {
}
