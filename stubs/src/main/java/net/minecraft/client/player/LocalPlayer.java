/* Stand-in for the host class net.minecraft.client.player.LocalPlayer: only what the mod calls. */
package net.minecraft.client.player;

public class LocalPlayer {
}
