/* Stand-in for the host class net.minecraft.client.multiplayer.ServerList: only what the mod calls. */
package net.minecraft.client.multiplayer;

public class ServerList {
}
