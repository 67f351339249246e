/* Stand-in for the host class net.minecraft.network.Connection: only what the mod calls. */
package net.minecraft.network;

public class Connection {
}
