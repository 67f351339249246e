/* Stand-in for the host class net.minecraft.client.multiplayer.ServerData: only what the mod calls. */
package net.minecraft.client.multiplayer;

public class ServerData {
}
